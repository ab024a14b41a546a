/*
 * Renders a list of trend records as a vertical bar chart and places a point marker and a value
 * popup above a chosen bar. The constructor builds the dataset first, which records the largest
 * value, and then builds the chart, whose y-axis range is scaled from that value. A tapped bar is
 * turned into its position among the bars and passed to the delegate's seek bar, and the first
 * draw passes the last position. popupValues uses the same positions to find a bar's on-screen
 * bounds, and the popup views are added to the parent RelativeLayout, which every popup method
 * casts to.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.ChartTouchEvent;
import org.afree.chart.ChartTouchListener;
import org.afree.chart.axis.AxisState;
import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.CategoryLabelPositions;
import org.afree.chart.axis.CategoryTick;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.entity.CategoryItemEntity;
import org.afree.chart.entity.ChartEntity;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.chart.renderer.category.StandardBarPainter;
import org.afree.data.category.CategoryDataset;
import org.afree.data.category.DefaultCategoryDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

import sg.com.evnefen.xvaluewidget.XValueWidgetDelegate;
import sg.com.evnefen.xvaluewidget.domain.TrendPO;
import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.com.evnefen.xvaluewidget.infra.StringUtil;

/**
 * Chart view for the XTrend
 */
public class XTrendChartView extends DemoView implements ChartTouchListener {
    private XValueWidgetDelegate delegate;
    private List<TrendPO> trendPOList;
    private ChartValuePopupView valuePopup;
    private ChartPointImageView pointImageView;
    /**
     * Largest record value, filled in by createDataset; it starts at 0, so a list of only negative
     * values leaves it at 0.
     */
    int maxValue = 0;
    /**
     * Makes the first onDraw push the last record's position to the delegate exactly once.
     */
    private boolean firstLoad = true;

    public XTrendChartView (Context context, XValueWidgetDelegate delegate,
            List<TrendPO> trendPOList) {
        super(context);
        this.delegate = delegate;
        this.trendPOList = trendPOList;

        // The dataset must be built before the chart, because createChart reads the maxValue that
        // createDataset sets.
        setChart(createChart(createDataset(trendPOList)));
        addChartTouchListener(this);
        
        firstLoad = true;
    }

    // Generate dataset
    private CategoryDataset createDataset (List<TrendPO> trendPOList) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        // Each record becomes one bar in a single series, in list order, so bar positions match
        // list indices.
        for (int i = 0; i < trendPOList.size(); i++) {
            TrendPO trendPO = trendPOList.get(i);

            int value = trendPO.getValue();

            if (maxValue < value) {
                // Save the max value for the y-axis upper bound
                maxValue = value;
            }

            // Records whose month value is 5 are keyed by their formatted year and the rest by
            // their list index as a string. DefaultCategoryDataset replaces the value for an
            // existing key, so two month-5 records in the same year share one column.
            dataset.addValue(value, "XTrend",
                    (trendPO.getDate().getMonth() == 5) ? DateUtil.convert(trendPO.getDate(), "yyyy")
                            : i + "" );
        }

        return dataset;
    }

    // Generate chart
    private AFreeChart createChart (final CategoryDataset dataset) {

        AFreeChart chart = ChartFactory.createBarChart("", "", "", dataset,
                PlotOrientation.VERTICAL, false, true, false);

        chart.setBackgroundPaintType(new SolidColor(Color.WHITE));

        CategoryPlot plot = chart.getPlot();
        plot.setRangeGridlinePaintType(new SolidColor(Color.DKGRAY));

        // Customize the range axis
        NumberAxis numberaxis = plot.getRangeAxis();
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberaxis.setAxisLineStroke(8);
        numberaxis.setTickLabelsVisible(false);

        // Leaves headroom above the tallest bar: maxValue 100 gives an upper bound of 160 and a
        // tick unit of 32, which is five gridline steps. An empty or all-zero list gives a bound
        // and unit of 0.
        double newUpperBound = maxValue * 1.6;
        numberaxis.setUpperBound(newUpperBound);
        numberaxis.setTickUnit(new NumberTickUnit(newUpperBound / 5));

        // Customize the domain axis; only June entries keep a tick label
        CategoryAxis xAxis = new CategoryAxis(plot.getDomainAxis().getLabel()) {
            @Override
            public List refreshTicks (Canvas g, AxisState state, RectShape dataArea, RectangleEdge edge) {
                // Tick i is matched to record i, so this assumes one tick per record, in dataset
                // order.
                List ticks = super.refreshTicks(g, state, dataArea, edge);
                
                List ticks2 = new ArrayList();
                
                for (int i = 0; i < ticks.size(); i++) {
                    CategoryTick tick = (CategoryTick) ticks.get(i);
                    
                    TrendPO trendPO = trendPOList.get(i);
                    if(trendPO.getDate().getMonth() == 5) {
                        ticks2.add(tick);
                    }
                    
                }
                
                // Returning only the month-5 ticks hides the labels of every other bar, while the
                // bars themselves are still drawn.
                return ticks2;
            }
        };

        xAxis.setAxisLineStroke(8);
        // A zero lower margin makes the first bar start at the axis line.
        xAxis.setLowerMargin(0.0);
        xAxis.setUpperMargin(0.01);
        xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

        Font font = new Font("Dialog", Typeface.BOLD, 30);

        xAxis.setTickLabelFont(font);

        plot.setDomainAxis(xAxis);

        // Customize the renderer
        BarRenderer renderer = plot.getRenderer();
        renderer.setDrawBarOutline(false);
        renderer.setShadowVisible(false);
        renderer.setSeriesPaintType(0, new SolidColor(Color.rgb(255, 163, 102)));
        renderer.setBarPainter(new StandardBarPainter());

        return chart;
    }

    public void popupValues (int position) {
        // Clears any earlier popup and marker first, so at most one pair is on screen. An
        // out-of-range position leaves none.
        removePopup();

        int pos = 0;
        // Counts only entities whose exact class is CategoryItemEntity, and relies on the chart
        // info from the last draw listing bars in dataset order.
        for (Iterator it = getInfo().getEntityCollection().iterator(); it.hasNext();) {

            ChartEntity chartEntity = (ChartEntity) it.next();
            if (chartEntity.getClass() == CategoryItemEntity.class) {

                if (pos == position) {
                    CategoryItemEntity categoryItemEntity = (CategoryItemEntity) chartEntity;

                    RectShape shape = new RectShape();
                    categoryItemEntity.getArea().getBounds(shape);

                    showValuePopup(shape, position);
                    showPointImageView(shape);
                }
                pos++;
            }
        }
    }

    /**
     * Returns the bar's position among the bar entities by matching its row and column keys. If
     * nothing matches, it returns the total number of bars.
     */
    private int getBarChartIndex (CategoryItemEntity entity) {
        int barIndex = 0;

        for (Iterator it = getInfo().getEntityCollection().iterator(); it.hasNext();) {

            ChartEntity chartEntity = (ChartEntity) it.next();
            if (chartEntity.getClass() == CategoryItemEntity.class) {
                CategoryItemEntity categoryItemEntity = (CategoryItemEntity) chartEntity;

                if (categoryItemEntity.getColumnKey().equals(entity.getColumnKey())
                        && categoryItemEntity.getRowKey().equals(entity.getRowKey())) {
                    break;
                }
                barIndex++;
            }
        }

        return barIndex;
    }

    public void chartTouched (ChartTouchEvent event) {
        if (event != null && event.getEntity() != null) {
            if (event.getEntity().getClass() == CategoryItemEntity.class) {
                CategoryItemEntity categoryItemEntity = (CategoryItemEntity) event.getEntity();

                // Converts the tapped bar into a position index before handing it to the delegate,
                // rather than passing the entity itself.
                delegate.updateSeekBarPosition(getBarChartIndex(categoryItemEntity));
            }
        }
    }

    /**
     * Removes both views from the parent and nulls the fields so that later calls do not remove
     * them again.
     */
    private void removePopup () {
        // Force remove the popup
        if (valuePopup != null) {
            ((RelativeLayout) getParent()).removeView(valuePopup);
            valuePopup = null;
        }

        if (pointImageView != null) {
            ((RelativeLayout) getParent()).removeView(pointImageView);
            pointImageView = null;
        }
    }

    private void showPointImageView (RectShape shape) {
        float scale = getResources().getDisplayMetrics().density;

        int actualBarStartX = (int) shape.getX();
        float actualBarStartY = shape.getY();
        int barWidth = (int) shape.getWidth();

        // Create popup image view
        pointImageView = new ChartPointImageView(getContext());
        ((RelativeLayout) getParent()).addView(pointImageView);

        // Invoke measure to get width and height
        pointImageView.measure(((RelativeLayout) getParent()).getWidth(),
                ((RelativeLayout) getParent()).getHeight());

        // Centres the marker over the bar. For example, bar x 100, width 40 and marker width 20
        // give 100 + 20 - 10 = 110.
        int popupPointStartX = actualBarStartX + (barWidth / 2)
                - (pointImageView.getMeasuredWidth() / 2);

        // Clamps the marker inside the parent: at or left of 0 it starts at 0, and past the right
        // edge it is aligned flush with that edge.
        if (popupPointStartX <= 0) {
            // If the popup exceeds the left edge of the layout, set popup
            // start X to zero
            popupPointStartX = 0;
        } else if (popupPointStartX + pointImageView.getMeasuredWidth() >= ((RelativeLayout) getParent()).getWidth()) {
            // If the popup exceeds the right edge of the layout, set popup
            // start X to the width of the rel layout subtracted with popup width
            popupPointStartX = ((RelativeLayout) getParent()).getWidth()
                    - pointImageView.getMeasuredWidth();
        }
        pointImageView.setX(popupPointStartX);
        // Puts the marker's bottom edge on the top of the bar.
        pointImageView.setY(actualBarStartY - pointImageView.getMeasuredHeight());
    }

    private void showValuePopup (RectShape shape, int position) {
        float actualBarStartX = shape.getX();
        float actualBarStartY = shape.getY();
        int barWidth = (int) shape.getWidth();

        valuePopup = new ChartValuePopupView(getContext());

        // Reads the record at the same index as the bar, so this depends on bar order matching
        // list order.
        TrendPO trendPO = trendPOList.get(position);
        valuePopup.setValue(DateUtil.convert(trendPO.getDate(), "MMM yyyy"),
                StringUtil.formatPriceComma(trendPO.getValue().toString()));

        ((RelativeLayout) getParent()).addView(valuePopup);

        // Invoke measure to get width and height
        valuePopup.measure(valuePopup.getWidth(), valuePopup.getHeight());

        // Uses the same centring as the marker, with integer halving of both widths.
        int popupStartX = (int) (actualBarStartX + ((barWidth / 2) - (valuePopup.getMeasuredWidth() / 2)));
        if (popupStartX <= 0) {
            // If the popup exceeds the left edge of the layout, set popup
            // start X to zero
            popupStartX = 0;
        } else if (popupStartX + valuePopup.getMeasuredWidth() >= ((RelativeLayout) getParent())
                .getWidth()) {
            // If the popup exceeds the right edge of the layout, set popup
            // start X to the width of the rel layout subtracted with popup width
            popupStartX = ((RelativeLayout) getParent()).getWidth()
                    - valuePopup.getMeasuredWidth();
        }
        valuePopup.setX(popupStartX);
        // Lifts the popup 1.5 times its own height above the bar top. For example, a bar top of
        // 300 and a height of 40 give a y of 240, which leaves room for the marker below it.
        valuePopup.setY(actualBarStartY - (int) (valuePopup.getMeasuredHeight() * 1.5));
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        if (firstLoad) {
            // Update the location of the seekbar with the last position of
            // trend
            delegate.updateSeekBarPosition(trendPOList.size() - 1);

            firstLoad = false;
        }
    }

}
