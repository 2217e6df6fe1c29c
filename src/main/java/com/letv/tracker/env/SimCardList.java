package com.letv.tracker.env;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类包括了一系列状态信息，运营商和设备相关的，
 * 以及sim卡信息。
 *
 */
public class SimCardList {
  private volatile String deviceId;
  /**
   * Start as "" but the setters accept null, so readers may still see null.
   */
  private volatile String carrierName = "";
  private volatile String carrierCode = "";
  private volatile String phoneNumber;
  /** The `SIM` cards installed in the device. */
  private List<SimCard> cards = new ArrayList<SimCard>();
  /**
   *获得所有的卡列表包括的副本。
   *
   * @return SimCard列表
   */
  private List<SimCard> copyCards() throws CloneNotSupportedException {
    // Must run under the lock, which getCards holds, so the list cannot change mid-copy.
    List<SimCard> copiedCards = new ArrayList<SimCard>();
    for (SimCard card : cards) {
      // Each card is cloned, so callers can edit the returned cards without touching this list.
      copiedCards.add((SimCard)card.clone());
    }
    return copiedCards;
  }

  /**
   * @return the cards
   */
  public synchronized List<SimCard> getCards() throws CloneNotSupportedException {
    // Returns a new list; adding or removing in it does not change the stored cards.
    return copyCards();
  }

  /**
   * 替换某个卡片索引。
   * @param idx SIM卡的索引
   * @param card SIM卡
   */
  public synchronized void replaceCard(int idx, SimCard card) {
    // An idx outside the list throws IndexOutOfBoundsException before anything changes.
    cards.remove(idx);
    // A null card only removes, so every later card shifts down one index.
    if (card != null) {
      cards.add(idx, card);
    }
  }

  /**
   * 增加一个SIM卡到列表。
   * @param card SIM
   */
  public synchronized void addCard(SimCard card) {
    cards.add(card);
  }

  /**
   * @param phoneNumber the phoneNumber to set
   */
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * @return the deviceId
   */
  public String getDeviceId() {
    return deviceId;
  }
  /**
   * @param carrierName the carrierName to set
   */
  public void setCarrierName(String carrierName) {
    this.carrierName = carrierName;
  }

  /**
   * 返回电话号码，不会验证的。
   *
   * @return 电话号码
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * 输入运营商代码。
   * @param carrierCode the carrierCode to set
   */
  public void setCarrierCode(String carrierCode) {
    this.carrierCode = carrierCode;
  }
  /**
   * @return the carrierName
   */
  public String getCarrierName() {
    return carrierName;
  }

  /**
   * @return the carrierCode
   */
  public String getCarrierCode() {
    return carrierCode;
  }

}
