/*
 * Serializable pair of public strings: an id and its feature text.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class FeaturePO implements Serializable
{
  public String id;
  public String feature;
}
