/*
 * Serializable holder of a single package id, which reads 0 when unset.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankPackagePO implements Serializable{

  public int id;
  
}
