package res;

import com.midara.client.Console;
import com.midara.util.Logger;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The program's images, beside this class on the class path.
 */
public class Resources
{
	public static final List<Image> icons = new ArrayList<>();

	// The icons are wanted before the start gets to fetchLocal.
	static
	{
		// Loading here has the icons ready whenever the class is first touched.
		fetchLocal();
	}

	public static void fetchLocal()
	{
		// Once loaded, later calls do nothing; if every read failed, a later call tries again.
		if (icons.isEmpty())
			for (var size : new int[] { 16, 32 })
				try
				{
					icons.add(ImageIO.read(Resources.class.getResource("icon-" + size + ".png")));
				}
				catch (IOException e)
				{
					Logger.get().error(e);
				}
	}

	/**
	 * Builds the console, which connects to the source and signs in where it can.
	 */
	public static void fetchIf()
	{
		Console.get();
	}
}
