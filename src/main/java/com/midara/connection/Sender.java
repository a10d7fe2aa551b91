package com.midara.connection;

/**
 * What the connection hands the server's answers and its own events to.
 */
public abstract class Sender
{
	/**
	 * Answer callbacks run on the connection's reader thread, not the event thread.
	 */
	public abstract void setAction(ActionResponse response);

	public abstract void setDecisionInfo(DecisionResponse response);

	public abstract void setStaking(StakingResponse response);

	public abstract void setInsurance(InsuranceResponse response);

	public abstract void setReturns(ReturnsResponse response);

	public abstract void setLightning(LightningResponse response);

	public abstract void onConnect(String source);

	public abstract void onDisconnect();

	/**
	 * Called before every answer is dispatched.
	 */
	public abstract void clearTimeoutTasks();
}
