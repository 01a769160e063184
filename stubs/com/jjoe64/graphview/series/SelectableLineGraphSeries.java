/*
 * Stand-in (stubs/): the selected-point members of the forked GraphView LineGraphSeries that
 * ScanPotentialGraph calls (setDrawDataPointSelected, setDataPointSelectedRadius, setColorCyclePointSelected,
 * selectConfig). The released GraphView 4.2.2 lacks them; this subclass of its LineGraphSeries adds them and
 * draws the selected point as a filled circle behind the series' own point.
 */
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;

public class SelectableLineGraphSeries<E extends DataPointInterface> extends LineGraphSeries<E> {

    private boolean drawDataPointSelected;
    private float dataPointSelectedRadius = 20f;
    private final Paint paintSelected = new Paint();
    private E selected;

    public SelectableLineGraphSeries(E[] data) {
        super(data);
        paintSelected.setAntiAlias(true);
        paintSelected.setStyle(Paint.Style.FILL);
        paintSelected.setColor(Color.RED);
    }

    public void setDrawDataPointSelected(boolean draw) {
        drawDataPointSelected = draw;
    }

    public void setDataPointSelectedRadius(float radius) {
        dataPointSelectedRadius = radius;
    }

    public void setColorCyclePointSelected(int color) {
        paintSelected.setColor(color);
    }

    // the point of the configuration shown now
    public void selectConfig(E dataPoint) {
        selected = dataPoint;
    }

    @Override
    public void draw(GraphView graphView, Canvas canvas, boolean isSecondScale) {
        if (drawDataPointSelected && selected != null && !isSecondScale) {
            Viewport viewport = graphView.getViewport();
            double minX = viewport.getMinX(false), maxX = viewport.getMaxX(false);
            double minY = viewport.getMinY(false), maxY = viewport.getMaxY(false);
            if (maxX > minX && maxY > minY && selected.getX() >= minX && selected.getX() <= maxX
                    && selected.getY() >= minY && selected.getY() <= maxY) {
                float x = (float) (graphView.getGraphContentLeft()
                        + graphView.getGraphContentWidth() * (selected.getX() - minX) / (maxX - minX));
                float y = (float) (graphView.getGraphContentTop()
                        + graphView.getGraphContentHeight() * (maxY - selected.getY()) / (maxY - minY));
                canvas.drawCircle(x, y, dataPointSelectedRadius, paintSelected);
            }
        }
        super.draw(graphView, canvas, isSecondScale);
    }
}
