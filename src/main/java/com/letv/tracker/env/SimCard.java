package com.letv.tracker.env;

/**
 * 这个类带表SIM卡信息。
 *
 */
public class SimCard implements Cloneable {
  /**
   * Plain String fields, so the shallow clone below yields a fully independent copy.
   */
  private String serial;
  private String carrier;
  private String imsi = "";
  private String number;
  private String country;


  /**
   * @return the imsi
   */
  public String getImsi() {
    // Null maps to "", so callers never see null for imsi, carrier or serial.
    return imsi == null ? "" : imsi;
  }

  /**
   * @param imsi the imsi to set
   */
  public void setImsi(String imsi) {
    this.imsi = imsi;
  }

  /**
   * @return the carrier
   */
  public String getCarrier() {
    return carrier == null ? "" : carrier;
  }

  /**
   * @param carrier the carrier to set
   */
  public void setCarrier(String carrier) {
    this.carrier = carrier;
  }

  /**
   * @return the serial
   */
  public String getSerial() {
    return serial == null ? "" : serial;
  }

  /**
   * @param serial the serial to set
   */
  public void setSerial(String serial) {
    this.serial = serial;
  }

  /**
   * Public so SimCardList can copy cards; cannot actually throw, since this class implements
   * Cloneable.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Unlike the getters above, number and country may return null.
   */
  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public enum Operator {
    CMCC,
    CU,
  }

  public enum NetworkType {
    LTE,
  }
}
