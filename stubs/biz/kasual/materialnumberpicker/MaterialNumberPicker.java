// Stand-in for MaterialNumberPicker (biz.kasual.materialnumberpicker), which no registry serves here:
// a NumberPicker whose range comes from the layout attributes npMinValue and npMaxValue, as in the
// library.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {
    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int minValue = 0;
        int maxValue = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "npMinValue":
                    minValue = attrs.getAttributeIntValue(i, 0);
                    break;
                case "npMaxValue":
                    maxValue = attrs.getAttributeIntValue(i, 0);
                    break;
            }
        }
        setMinValue(minValue);
        setMaxValue(maxValue);
    }
}
