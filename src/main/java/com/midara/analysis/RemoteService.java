/*
 * Each operation is implemented by sending a named request through Connection, passing along
 * whichever parameter objects it receives; the Sender arguments are accepted but not forwarded.
 * onClose alone uses sendAsync, while every other method uses send.
 */
package com.midara.analysis;

import com.midara.connection.ActionParams;
import com.midara.connection.CommonParams;
import com.midara.connection.Connection;
import com.midara.connection.ResweepParams;
import com.midara.connection.Sender;

public class RemoteService extends Service {

   public void recordAndGet(CommonParams commonParams, ActionParams actionParams, Sender sender) {
      Connection.send("RecordAndGet", commonParams, actionParams);
   }
   /**
    * Overrides the seat-by-seat loop in Service.getAction. One GetAction request replaces the
    * per-hand recordAndGet calls that loop would make.
    */
   public void getAction(CommonParams commonParams, ActionParams actionParams, Sender sender) {
      Connection.send("GetAction", commonParams, actionParams);
   }
   public void recordDealerCards(CommonParams commonParams, Sender sender) {
      Connection.send("RecordDealerCards", commonParams);
   }
   public void getStakeHints(CommonParams params, Sender sender) {
      Connection.send("GetStakeHints", params);
   }
   public void revertStaking() {
      Connection.send("RevertStaking");
   }
   public void sweep(CommonParams params, Sender sender) {
      Connection.send("Sweep", params);
   }
   public void resweep(ResweepParams params) {
      Connection.send("Resweep", params);
   }

   public void setLightning(CommonParams params, Sender sender) {
      Connection.send("SetLightning", params);
   }
   public void getMultipliers(Sender sender) {
      Connection.send("GetMultipliers");
   }
   public void onClose() {
      Connection.sendAsync("OnClose");
   }
}
