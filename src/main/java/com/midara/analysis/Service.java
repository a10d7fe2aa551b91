/*
 * Base for the service operations: a static helper that numbers filenames, a getAction that walks
 * the dealer's players and calls recordAndGet once per qualifying hand, and abstract operations
 * that subclasses carry out. getAction relies only on recordAndGet, so a subclass that does not
 * override getAction must make recordAndGet do the per-hand work. getAction is synchronized, so
 * overlapping calls on one instance run one after another.
 */
package com.midara.analysis;

import com.midara.connection.ActionParams;
import com.midara.connection.CommonParams;
import com.midara.connection.ResweepParams;
import com.midara.connection.Sender;
import com.midara.shared.Card;
import com.midara.shared.PlayerBase;
import com.midara.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Operations which interface with the model and connection side of the
 * application.
 */
public abstract class Service {

   /**
    * Shared by all instances; the pattern gives a two-digit year, month and day, then hour, minute
    * and second.
    */
   public static final DateFormat fileDateFormat = new SimpleDateFormat("yyMMdd HHmmss");
   public long lastUsed;

   /**
    * Example: "run.txt" has no hyphen, so it becomes "run-1.txt"; in "run-3.txt" the digit between
    * the hyphen and the dot is parsed, giving "run-4.txt". A name with no dot, or with non-digits
    * after its last hyphen such as "my-file.txt", throws, is logged and returns null.
    */
   public static String nextFilename(String filename) {
      try {
         int divider = filename.lastIndexOf('.');
         int hyphen = filename.lastIndexOf('-');
         int index = 1;
         StringBuilder filenameBuffer = new StringBuilder();
         // A hyphen at index 0 is not treated as a number marker.
         if (hyphen > 0) { // already numbered: increment the index
            index = Integer.parseInt(filename.substring(hyphen + 1, divider)) + 1;
            filenameBuffer.append(filename.substring(0, hyphen));
         } else
            filenameBuffer.append(filename.substring(0, divider));
         filenameBuffer.append('-').append(index).append(filename.substring(divider));
         return filenameBuffer.toString();
      } catch (Exception e) {
         Logger logger = Logger.get();
         logger.error("Bad filename " + filename);
         logger.error(e);
         return null;
      }
   }

   public synchronized void getAction(CommonParams commonParams, ActionParams actionParams, Sender sender) {
      List<PlayerBase> list = commonParams.dealer().getPlayers();
      int hintSeat = actionParams.hintSeat();
      int seat = actionParams.seat();
      if (seat == -1)
         return;
      // If there is no hint seat or the seat is at or before it, every seat is scanned from 0;
      // otherwise scanning starts at the hint seat. Example: seat 4 with hint seat 2 starts at 2.
      for (int i = (hintSeat == -1 || seat <= hintSeat) ? 0 : hintSeat; i < list.size(); i++) {
         PlayerBase player = list.get(i);
         // The first burning player ends the scan for all later seats.
         if (player.burning())
            break;
         for (int h = 0; h < player.handCount(); h++) {
            if (actionParams.forceRecording() || list.get(i).size() > 1) {
               ActionParams param;
               // Only the requested seat and hand keep the caller's params. Other hands get a new
               // ActionParams built from i and h, keeping the hint and output values, and are
               // flagged recordOnly when the seat precedes the hint seat. Example: seat 1 with
               // hint seat 3 flags them.
               if (i == seat && h == actionParams.hand())
                  param = actionParams;
               else
                  param = new ActionParams(hintSeat, i, h, actionParams.outputSeat(), actionParams.outputHand(), actionParams.forceRecording(),
                     actionParams.recordOnly() || seat < hintSeat);
               recordAndGet(commonParams, param, sender);
            }
         }
      }
   }

   /**
    * Keeps list order; an empty list gives an empty array.
    */
   protected int[] toCardCodes(List<Card> cards) {
      int[] ret = new int[cards.size()];
      for (int i = 0; i < cards.size(); i++)
         ret[i] = cards.get(i).getCode();
      return ret;
   }

   /**
    * Default reports false for any id; nothing here stores it.
    */
   public boolean setRequest(int requestID) {
      return false;
   }

   public abstract void recordDealerCards(CommonParams commonParams, Sender sender);
   public abstract void recordAndGet(CommonParams commonParams, ActionParams actionParams, Sender sender);
   public abstract void getStakeHints(CommonParams p, Sender sender);
   public abstract void revertStaking();
   public abstract void sweep(CommonParams p, Sender sender);
   public abstract void resweep(ResweepParams s);
   public abstract void setLightning(CommonParams commonParams, Sender sender);
   public abstract void getMultipliers(Sender sender);
   public abstract void onClose();
}
