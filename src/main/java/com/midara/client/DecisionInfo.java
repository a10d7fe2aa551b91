/*
 * Shows a two-column table of counting and decision figures above a scrolling, read-only text area
 * that lists side bets. The constructor sets the row labels in column 0 once, and the setters
 * write only column 1. Doubles are formatted to four decimals, and a cell is left blank for null
 * or negative infinity. clearDecisionInfo blanks either every row or only the card and equity
 * rows. The public setSideBetInfo builds the side-bet text from parallel name and stake lists, one
 * entry per index, through its four-argument overload.
 */
package com.midara.client;

import com.midara.client.gui.WrappingCellRenderer;
import com.midara.shared.Card;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;

public class DecisionInfo extends JPanel{

  /**
   * Row indexes into the table. EQUITIES is the first of four consecutive equity rows (4 to 7), so
   * DI_TOP, 8, is both the row count and the loop bound in clearDecisionInfo.
   */
  private final static int
      HILO         = 0,
      STAKE        = 1,
      SEEN         = 2,
      CARDS        = 3,
      EQUITIES     = 4,
      DI_TOP       = 8;

  private final JTable decisionInfo = new JTable(DI_TOP, 2);
  private final JTextArea sideBetInfo = new JTextArea();

  public DecisionInfo(){

    sideBetInfo.setEditable(false);
    sideBetInfo.setLineWrap(true);
    sideBetInfo.setWrapStyleWord(true);
    sideBetInfo.setFocusable(false);

    decisionInfo.setBorder(new MatteBorder(1,1,0,0,Color.BLACK));
    // Only the value column wraps, so long text grows its row instead of being cut off.
    decisionInfo.getColumnModel().getColumn(1).setCellRenderer(new WrappingCellRenderer());
    decisionInfo.setFocusable(false);
    decisionInfo.setShowGrid(true);

    decisionInfo.setValueAt("HiLo", HILO, 0);
    decisionInfo.setValueAt("Stake Equity", STAKE, 0);
    decisionInfo.setValueAt("Seen This Shoe", SEEN, 0);
    decisionInfo.setValueAt("Card Scores", CARDS, 0);
    decisionInfo.setValueAt("Stand Equity", EQUITIES, 0);
    decisionInfo.setValueAt("Hit Equity", EQUITIES + 1, 0);
    decisionInfo.setValueAt("Double Equity", EQUITIES + 2, 0);
    decisionInfo.setValueAt("Split Equity", EQUITIES + 3, 0);

    final JScrollPane sideBetPane = new JScrollPane(sideBetInfo);
    sideBetPane.setBorder(new MatteBorder(0,1,0,0,Color.BLACK));

    setLayout(new BorderLayout());
    add(decisionInfo, BorderLayout.NORTH);
    add(sideBetPane);
    setPreferredSize(new Dimension(194,10));//height pushes up

  }

  /**
   * With all true the loop starts at row 0 and blanks every value. Otherwise the HiLo, stake and
   * seen rows (0 to 2) keep their values and rows 3 to 7 are blanked. The CARDS label is rewritten
   * too, with a lower-case "scores" unlike the constructor's "Card Scores".
   */
  public void clearDecisionInfo(boolean all){
    for(int i = (all ? HILO : CARDS); i < DI_TOP; i++) decisionInfo.setValueAt("", i, 1);
    decisionInfo.setValueAt("Card scores", CARDS, 0);
  }

  public void setSideBetInfo(List<String> sideBetNames, List<Integer> sideBetStakes, boolean nilBet){

    // Null or empty names clear the text and return early, so bets.get(0) below never runs on an
    // empty list.
    if(sideBetNames == null || sideBetNames.isEmpty()){
      sideBetInfo.setText("");
      return;
    }

    List<String> bets = new ArrayList<>();
    for(int i = 0; i < sideBetNames.size(); i++){
      bets.add(setSideBetInfo(sideBetNames, sideBetStakes, i, nilBet));
    }

    StringBuilder info = new StringBuilder();
    info.append(bets.get(0));
    for(int i = 1; i < bets.size(); i++){
      // With more than four bets, two neighbours both under 14 characters share a
      // line, split by a tab. The inner ++i also uses up the following bet, so pairing restarts
      // two places on. Five short bets A..E give "A\tB", "C\tD", "E".
      if(bets.size() > 4 && bets.get(i).length() < 14 && bets.get(i-1).length() < 14){
        info.append('\t');
        info.append(bets.get(i));
        if(++i < bets.size()){
          info.append('\n');
          info.append(bets.get(i));
        }
      }else{
        info.append('\n');
        info.append(bets.get(i));
      }
    }
    sideBetInfo.setText(info.toString());

  }

  public void setStakeInfo(double hiLo, int seenThisShoe){
    // HiLo passes the same four-decimal format explicitly; the seen count is written as plain
    // integer text.
    setDecisionInfo(HILO, hiLo, "%1.4f");
    decisionInfo.setValueAt("" + seenThisShoe, SEEN, 1);
  }

  public void setStakeInfo(double stakeEquity){
    setDecisionInfo(STAKE, stakeEquity);
  }

  public void setDecisionInfo(double stakeEquity, double standEquity, double hitEquity, double doubleEquity, double splitEquity){
    setDecisionInfo(STAKE, stakeEquity);
    setDecisionInfo(EQUITIES, standEquity);
    setDecisionInfo(EQUITIES + 1, hitEquity);
    setDecisionInfo(EQUITIES + 2, doubleEquity);
    setDecisionInfo(EQUITIES + 3, splitEquity);
  }

  public void setDecisionInfo(List<Card> playerCards, Card dealerCard){
    int score = ClientCard.score(playerCards);
    // A bust total is shown as 0. For example, cards 10, 8 and 5 give 23, so the cell reads "0 vs
    // " followed by the dealer card's score.
    if(score > 21) score = 0;
    decisionInfo.setValueAt(score + " vs " + dealerCard.score(), CARDS, 1);
  }

  private void setDecisionInfo(int row, Double equity){
    setDecisionInfo(row, equity, "%1.4f");
  }

  private void setDecisionInfo(int row, Double equity, String format){
    // Negative infinity serves as a "no value" marker alongside null, and both leave the cell
    // empty rather than printing "-Infinity".
    if(equity == null || equity == Double.NEGATIVE_INFINITY) decisionInfo.setValueAt("", row, 1);
    else decisionInfo.setValueAt(String.format(format, equity), row, 1);
  }

  /**
   * The entry is the name, followed by " : stake" only when a stake list exists and the stake at
   * this index is zero or more; a negative stake gives the name alone. With nilBet set, positive
   * stakes are bracketed, as in "X : [5]", while a 0 stake stays "X : 0". A non-null stake list
   * must have an entry at every index of the names.
   */
  public String setSideBetInfo(List<String> sideBetNames, List<Integer> sideBetStakes, int index, boolean nilBet){
    StringBuilder result = new StringBuilder();
    result.append(sideBetNames.get(index));
    if(sideBetStakes != null && sideBetStakes.get(index) >= 0){
      int stake = sideBetStakes.get(index);
      boolean bracket = nilBet && stake > 0;
      result.append(" : ");
      if(bracket) result.append('[');
      result.append(stake);
      if(bracket) result.append(']');
    }
    return result.toString();
  }


}
