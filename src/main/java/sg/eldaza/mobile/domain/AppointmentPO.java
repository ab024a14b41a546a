/*
 * Serializable bean for an appointment tied to a shortlist entry. It holds the unit, remarks, the
 * appointment time, its status and two last-update stamps, all as Strings or boxed Integers behind
 * plain getters and setters. The four status constants name codes 1 to 4, but nothing here ties
 * the status field to them: the setter accepts any Integer, including null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class AppointmentPO implements Serializable {
  
  
  /**
   * The codes run from 1 to 4 with no 0, so a null status or a 0 matches none of them.
   */
  public static final int APPOINTMENT_STATUS_PENDING = 1;
  public static final int APPOINTMENT_STATUS_UNAVAILABLE = 2;
  public static final int APPOINTMENT_STATUS_APPT_SET = 3;
  public static final int APPOINTMENT_STATUS_APPT_CANCELLED = 4;
  
  private Integer shortlistId;
  private String unitFloor;
  private String unitNo;
  private String remarks;
  /**
   * Date and time values are kept as Strings with no parsing, so their format is whatever the
   * caller supplies.
   */
  private String appointmentDatetime;
  private Integer appointmentStatus;
  private String appointmentLastUpdate;
  private String inspectionLastUpdate;
  
  public Integer getShortlistId() {
    return shortlistId;
  }

  public void setShortlistId(Integer shortlistId) {
    this.shortlistId = shortlistId;
  }

  public String getUnitFloor() {
    return unitFloor;
  }

  public void setUnitFloor(String unitFloor) {
    this.unitFloor = unitFloor;
  }

  public String getUnitNo() {
    return unitNo;
  }

  public void setUnitNo(String unitNo) {
    this.unitNo = unitNo;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public String getAppointmentDatetime() {
    return appointmentDatetime;
  }

  public void setAppointmentDatetime(String appointmentDatetime) {
    this.appointmentDatetime = appointmentDatetime;
  }

  /**
   * Returns the boxed status. Comparing it with == to an int constant unboxes it and throws
   * NullPointerException when the status is null.
   */
  public Integer getAppointmentStatus() {
    return appointmentStatus;
  }

  public void setAppointmentStatus(Integer appointmentStatus) {
    this.appointmentStatus = appointmentStatus;
  }

  public String getAppointmentLastUpdate() {
    return appointmentLastUpdate;
  }

  public void setAppointmentLastUpdate(String appointmentLastUpdate) {
    this.appointmentLastUpdate = appointmentLastUpdate;
  }

  public String getInspectionLastUpdate() {
    return inspectionLastUpdate;
  }

  public void setInspectionLastUpdate(String inspectionLastUpdate) {
    this.inspectionLastUpdate = inspectionLastUpdate;
  }
}
