/*
 * Runs a separate, non-resizable window that turns mouse clicks on a card-grid image into the key
 * codes the keyboard sends to FocusManager, and can add a panel of lightning multiplier fields and
 * buttons. setSuited swaps the image between suited and unsuited layouts, and mousePressed shifts
 * coordinates for the unsuited one. setLightning(true) while online asks table.strategy for
 * multipliers, and setup builds the panel once from the arrays it is given; setLightning(false)
 * tears the panel down. Values typed or clicked into the fields pass through valueChanged, which
 * records them as manual entries and calls table.setLightning. setLightningCurrent will not
 * overwrite a manual entry until sweep clears it.
 */
package com.midara.client;

import com.midara.client.gui.ImagePanel;
import com.midara.client.gui.NumericTextField;
import com.midara.connection.Connection;
import com.midara.util.Logger;
import com.midara.util.LoggerImpl;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import res.Resources;

public class EntryWidget extends MouseAdapter{

  private final Table table;

  private final JFrame frame = new JFrame("Diable Entry Widget");
  private final JPanel basePanel = new ImagePanel();
  private JPanel lightningPanel;

  private final NumericTextField
      tfLightningCurrent = new NumericTextField(Integer.class, true, 0),
      tfLightningStake = new NumericTextField(Integer.class, true, 0),
      tfLightningNext = new NumericTextField(Integer.class, true, 0);

  /**
   * Boxed so that null means no image is loaded yet, which makes the first setSuited call always
   * load one.
   */
  private Boolean suited;

  /**
   * Values the user entered by hand. While non-null, they stop setLightningCurrent from changing
   * the matching field.
   */
  private Integer manualMultiplier, manualStake;

  private static final int
      L_WIDTH = 35,
      L_HEIGHT = 22;
  private static final Font font = Table.font.deriveFont(Font.BOLD, 18);
  private static final Icon icon = new EmptyIcon();
  private static final BasicStroke stroke = new BasicStroke(1);

  public EntryWidget(Table table){

    this.table = table;

    tfLightningCurrent.setPreferredSize(new Dimension(L_WIDTH, tfLightningCurrent.getPreferredSize().height));
    tfLightningStake.setPreferredSize(new Dimension(L_WIDTH, tfLightningStake.getPreferredSize().height));
    tfLightningNext.setPreferredSize(new Dimension(L_WIDTH, tfLightningNext.getPreferredSize().height));

    LightningFocusListener listener = new LightningFocusListener();

    tfLightningCurrent.addFocusListener(listener);
    tfLightningCurrent.addKeyListener(new LightningKeyListener());

    tfLightningStake.addFocusListener(listener);
    tfLightningStake.addKeyListener(new LightningKeyListener());

    tfLightningNext.addFocusListener(listener);
    tfLightningNext.addKeyListener(new LightningKeyListener());

    frame.setIconImages(Resources.icons);
    // Closing never disposes the frame; it only notifies Console.widgetHiding, and reset reuses
    // this same path.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter(){
      @Override
      public void windowClosing(WindowEvent e){
        Console.widgetHiding();
      }
    });

    setSuited(ParamsProvider.get().showSuits() && Console.useSuits());

    basePanel.setFocusable(true);
    basePanel.addMouseListener(this);
    frame.add(basePanel);
    basePanel.addKeyListener(new KeyAdapter(){
      @Override
      public void keyPressed(KeyEvent e){
        // The table is repainted only when FocusManager reports that the key changed something.
        if(FocusManager.keyPressed(e.getKeyCode())){
          table.repaint();
        }
      }
      @Override
      public void keyReleased(KeyEvent e){
        FocusManager.keyReleased(e.getKeyCode());
      }
    });
    frame.setResizable(false);
    // If the view settings cannot be read, the error is logged and the widget is shown anyway.
    try{
      ViewProvider view = ViewProvider.get();
      frame.setLocation(view.widgetX(), view.widgetY());
      frame.setVisible(view.widgetShowing());
    }catch(Exception e){
      Logger.get().error(e);
      frame.setVisible(true);
    }
    frame.setAlwaysOnTop(table.client.isAlwaysOnTop());
    frame.pack();

  }

  public void reset(){
    // Sends a synthetic close event, so reset runs the same windowClosing handler as the title-bar
    // button.
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
  }

  public void setSuited(boolean suited){
    try{
      // The image is reloaded only on the first call or when the mode changes. A failed read is
      // logged, and the previous image stays in place.
      if(this.suited == null || suited != this.suited){
        this.suited = suited;
        try(InputStream stream = Resources.class.getResourceAsStream(suited ? "Widget-suited.gif" : "Widget-unsuited.gif")){
          ((ImagePanel)basePanel).setImage(ImageIO.read(stream));
        }
        frame.pack();
      }
    }catch(Exception e){
      Logger.get().error(e);
    }
  }

  public synchronized void setLightning(boolean isLightning){

    // Acts only when the request differs from the current state, where a null panel means off.
    // Turning on does not build the panel here and does nothing while offline.
    if(isLightning == (lightningPanel == null)){
      basePanel.requestFocus();
      if(isLightning && Connection.online()){
        table.strategy.getMultipliers();
      }else if(lightningPanel != null){
        frame.remove(lightningPanel);
        // Detaches every child, including the three reused text fields, before the old panel is
        // dropped.
        for(Component c : lightningPanel.getComponents()){
          lightningPanel.remove(c);
        }
        frame.pack();
        lightningPanel = null;
      }
    }

  }

  public boolean isLightning(){
    return lightningPanel != null;
  }

  public synchronized void setup(int[] multipliers, int[] nextMultipliers){
    // The panel is built only once, so later calls ignore new arrays until setLightning(false)
    // removes it.
    if(lightningPanel == null){

      int rowLen = 6;

      // Buttons go in rows of six, from column 2 and row 1. The separator sits at row gridheight,
      // below the last button row and at least 4, and the next-multiplier rows start below it.
      // Example: 12 multipliers fill rows 1-2, and the separator still goes at row 4.
      int gridheight = (multipliers.length + rowLen - 1) / rowLen + 1;
      if(gridheight < 4){
        gridheight = 4;
      }

      lightningPanel = new JPanel(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.insets = new Insets(2,2,2,2);

      lightningPanel.add(new JLabel("<html><b>Lightning: </b></html>"), constraints);

      constraints.gridy = 1;
      lightningPanel.add(new JLabel("Multiplier"), constraints);
      constraints.gridx = 1;
      lightningPanel.add(tfLightningCurrent, constraints);
      constraints.gridx = 0;
      constraints.gridy = 2;
      lightningPanel.add(new JLabel("Earned Stake"), constraints);
      constraints.gridx = 1;
      lightningPanel.add(tfLightningStake, constraints);

      constraints.gridheight = 1;
      // pX wraps from 8 back to 2, so each row holds the six button columns 2 to 7.
      for(int pM = 0, pX = 2, pY = 1; pM < multipliers.length; pM++, pX++){
        if(pX == 2 + rowLen){
          pX = 2;
          pY++;
        }
        constraints.gridx = pX;
        constraints.gridy = pY;
        lightningPanel.add(new LightningButton(multipliers[pM], tfLightningCurrent), constraints);
      }

      JPanel separator = new JPanel();
      separator.setPreferredSize(new Dimension(200, 2));
      separator.setBackground(Color.GRAY);
      constraints.gridx = 1;
      constraints.gridy = gridheight;
      // The separator spans columns 1 to 6.
      constraints.gridwidth = 6;
      lightningPanel.add(separator, constraints);

      constraints.gridwidth = 1;
      // From here on the label, the field and every next-multiplier button are added with a
      // gridheight of 2.
      constraints.gridheight = 2;
      constraints.gridx = 0;
      constraints.gridy = (gridheight + 1);
      lightningPanel.add(new JLabel("Next BJM"), constraints);

      constraints.gridx = 1;
      lightningPanel.add(tfLightningNext, constraints);

      for(int pN = 0, pX = 2, pY = gridheight + 1; pN < nextMultipliers.length; pN++, pX++){
        if(pX == 2 + rowLen){
          pX = 2;
          pY++;
        }
        constraints.gridx = pX;
        constraints.gridy = pY;
        lightningPanel.add(new LightningButton(nextMultipliers[pN], tfLightningNext), constraints);
      }

      frame.add(lightningPanel, BorderLayout.SOUTH);
      frame.pack();
    }
  }

  public void setAlwaysOnTop(boolean alwaysOnTop){
    frame.setAlwaysOnTop(alwaysOnTop);
  }

  public int getX(){
    return frame.getX();
  }

  public int getY(){
    return frame.getY();
  }

  /**
   * Logger.get() must return a LoggerImpl, or the cast fails after the frame is already visible.
   */
  public void show(){
    frame.setVisible(true);
    ((LoggerImpl)Logger.get()).clear(1);
  }

  public void hide(){
    frame.setVisible(false);
  }

  public boolean showing(){
    return frame.isVisible();
  }

  /**
   * Clearing both manual values lets the next setLightningCurrent write both fields again.
   */
  public void sweep(){
    manualStake = null;
    manualMultiplier = null;
  }

  public synchronized void setLightningCurrent(int multiplier, int stake){
    Logger logger = Logger.get();

    // A differing manual value is kept and a warning is logged. For example, a manual 3 with an
    // incoming 2 leaves 3 in the field. Otherwise a positive value is shown, and zero or a
    // negative value empties the field.
    if(manualMultiplier != null && multiplier != manualMultiplier){
      logger.warn("Failed to set multiplier " + manualMultiplier + " to " + multiplier);
    }else if(multiplier > 0){
      tfLightningCurrent.setValue(multiplier);
    }else{
      tfLightningCurrent.setText("");
    }
    if(manualStake != null && stake != manualStake){
      logger.warn("Failed to set earned stake " + manualStake + " to " + stake);
    }else if(stake > 0){
      tfLightningStake.setValue(stake);
    }else{
      tfLightningStake.setText("");
    }
  }

  public int getLightningCurrent(){
    Integer result = tfLightningCurrent.intValue();
    // An empty current field reads as 1, while an empty stake or next field reads as 0.
    return result == null ? 1 : result;
  }

  public int getLightningStake(){
    Integer result = tfLightningStake.intValue();
    return result == null ? 0 : result;
  }

  public int getLightningNext(){
    Integer result = tfLightningNext.intValue();
    return result == null ? 0 : result;
  }

  @Override
  public void mousePressed(MouseEvent e){

    // Presses with a count above 1 are ignored, so a double-click sends its key only once.
    if(e.getClickCount() > 1){//double-click
      return;
    }

    int x = e.getX();
    int y = e.getY();
    // The unsuited image is offset by (+10, +100) into the suited image's coordinate space before
    // the hit tests below.
    if(!suited){
      x += 10;
      y += 100;
    }

    // Below y 154, the left side (x under 192) sends TAB and the rest sends END.
    if(y > 154){
      if(x < 192){
        FocusManager.keyPressed(KeyEvent.VK_TAB);
      }else{
        FocusManager.keyPressed(KeyEvent.VK_END);
      }
    }else{

      // Rank columns are 27 px wide and counted right to left from x 388. For example, x 300 gives
      // 88 / 27 = 3, which sends VK_5. Truncation toward zero also maps up to 26 px right of 388
      // to rank 0.
      int rankIndex = (388 - x) / 27;
      // Suit rows are 36 px tall from y 11. For example, y 50 gives 39 / 36 = 1, which is hearts
      // when suited; truncation puts y from -24 to 46 in row 0.
      int suitIndex = (y - 11) / 36;

      // A rank key is sent only for suit rows 0 to 3. A rank outside 0 to 12 returns before any
      // suit key is sent.
      if(suitIndex >= 0 && suitIndex < 4){
        switch(rankIndex){
          case 0: FocusManager.keyPressed(KeyEvent.VK_2); break;
          case 1: FocusManager.keyPressed(KeyEvent.VK_3); break;
          case 2: FocusManager.keyPressed(KeyEvent.VK_4); break;
          case 3: FocusManager.keyPressed(KeyEvent.VK_5); break;
          case 4: FocusManager.keyPressed(KeyEvent.VK_6); break;
          case 5: FocusManager.keyPressed(KeyEvent.VK_7); break;
          case 6: FocusManager.keyPressed(KeyEvent.VK_8); break;
          case 7: FocusManager.keyPressed(KeyEvent.VK_9); break;
          case 8: FocusManager.keyPressed(KeyEvent.VK_T); break;
          case 9: FocusManager.keyPressed(KeyEvent.VK_J); break;
          case 10: FocusManager.keyPressed(KeyEvent.VK_Q); break;
          case 11: FocusManager.keyPressed(KeyEvent.VK_K); break;
          case 12: FocusManager.keyPressed(KeyEvent.VK_A); break;
          default: return;
        }
      }

      // In suited mode a suit key follows the rank key; if the suit row is out of range, neither
      // key is sent.
      if(suited){
        switch(suitIndex){
          case 0: FocusManager.keyPressed(KeyEvent.VK_S); break;
          case 1: FocusManager.keyPressed(KeyEvent.VK_H); break;
          case 2: FocusManager.keyPressed(KeyEvent.VK_D); break;
          case 3: FocusManager.keyPressed(KeyEvent.VK_C); break;
        }
      }

    }

  }

  /**
   * The source's identity picks which manual value to record. An emptied field records null, which
   * removes that value's lock. The next field records nothing but still triggers
   * table.setLightning.
   */
  public void valueChanged(Object source){

    if(source == tfLightningCurrent){
      manualMultiplier = tfLightningCurrent.intValue();
    }else if(source == tfLightningStake){
      manualStake = tfLightningStake.intValue();
    }
    table.setLightning();

  }

  private class LightningButton extends JLabel{

    private final String multiplier;
    private final int x;

    public LightningButton(int multiplier, NumericTextField tfLinked){
      this.multiplier = "" + multiplier;
      // The text x-offset is 8 for two-digit values and 13 for one-digit values inside the 35 px
      // oval.
      x = multiplier > 9 ? 8 : 13;
      setIcon(icon);
      addMouseListener(new MouseAdapter(){
        @Override
        public void mouseClicked(MouseEvent e){
          // A click copies the value into the linked field, commits it through the same
          // valueChanged path as typing, and returns focus to the base panel so keys reach
          // FocusManager again.
          tfLinked.setValue(multiplier);
          valueChanged(tfLinked);
          basePanel.requestFocus();
        }
      });
    }

    @Override
    protected void paintComponent(Graphics g){
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      ((Graphics2D)g).setStroke(stroke);
      g.setColor(Color.LIGHT_GRAY);
      g.fillOval(1, 1, L_WIDTH, L_HEIGHT);
      g.setColor(Color.BLACK);
      g.drawOval(1, 1, L_WIDTH, L_HEIGHT);
      g.setFont(font);
      g.drawString(multiplier, x, 18);
    }

  }

  /**
   * Gives each button label a 37 × 24 size, 2 px more than the oval drawn at offset 1, so the
   * outline is not clipped.
   */
  private static class EmptyIcon implements Icon{
    @Override
    public int getIconHeight(){
      return L_HEIGHT + 2;
    }
    @Override
    public int getIconWidth(){
      return L_WIDTH + 2;
    }
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y){
    }
  }

  private class LightningFocusListener extends FocusAdapter{

    @Override
    public void focusLost(FocusEvent e){
      // Leaving a field commits its value through valueChanged.
      valueChanged(e.getSource());
    }
  }

  private class LightningKeyListener extends KeyAdapter{
    @Override
    public void keyPressed(KeyEvent e){
      int code = e.getKeyCode();
      // Enter or Escape moves focus to the base panel, which fires focusLost and so commits the
      // value.
      if(code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE){
        basePanel.requestFocus();
      }
    }
  }

}
