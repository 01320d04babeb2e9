// Stand-in for the Weex SDK before 0.19 (a JS rendering engine, not served by any registry).
// A layout node: its size comes from its measure function, when it has one.
package com.taobao.weex.dom.flex;

public class CSSNode {

    public interface MeasureFunction {
        void measure(CSSNode node, float width, MeasureOutput measureOutput);
    }

    private MeasureFunction measureFunction;

    public void setMeasureFunction(MeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public boolean isMeasureDefined() {
        return measureFunction != null;
    }

    public MeasureOutput measure(float width) {
        MeasureOutput output = new MeasureOutput();
        if (measureFunction != null) {
            measureFunction.measure(this, width, output);
        }
        return output;
    }
}
