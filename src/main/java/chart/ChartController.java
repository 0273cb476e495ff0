/*
 * Bundles one ChartModel with the Renderer, Measurer and AttrParser that work on it, and forwards
 * each view call to one of them. The constructor gives the same model to the renderer and the
 * parser. Drawing, touch, listener and item calls go to the renderer, sizing goes to the measurer,
 * and attribute reading goes to the parser.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import chartdata.ChartItem;
import model.ChartModel;
import render.AttrParser;
import render.Measurer;
import render.Renderer;

public class ChartController {

    private Renderer renderer;
    private ChartModel model;
    private Measurer measurer;
    private AttrParser parser;

    public ChartController() {
        model = new ChartModel();
        renderer = new Renderer(model);
        measurer = new Measurer();
        parser = new AttrParser(model);
    }

    public void draw(Canvas canvas) {
        renderer.draw(canvas);
    }

    /**
     * Returns the model built in the constructor, which the renderer and parser also hold; a new
     * one is made only if the field is null.
     */
    public ChartModel getModel() {
        if (model == null) {
            model = new ChartModel();
        }
        return model;
    }

    public void init(Context context, AttributeSet attr) {
        parser.parse(context, attr);
    }

    public Pair<Integer, Integer> measure(int i, int i2) {
        return measurer.measure(model, i, i2);
    }

    public void setListener(Renderer.RendererListener rendererListener) {
        renderer.setListener(rendererListener);
    }

    public void handleTouch(MotionEvent motionEvent) {
        renderer.onTouchEvent(motionEvent);
    }

    public void addItem(ChartItem chartItem) {
        renderer.addItem(chartItem);
    }
}
