package sg.eldaza.mobile.chart;

import android.content.Context;
import android.content.Intent;

/**
 * An interface for a demo chart.
 */
public interface IDemoChart {
  /**
   * Key strings shared by implementations; execute returns the Intent it builds instead of
   * starting it.
   */
  public static final String NAME = "name";
  public static final String DESC = "desc";

  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  String getName();

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  String getDesc();

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
  Intent execute(Context context);

}
