/* Stand-in for CircleProgressView, which no registry serves (see README): a ring that fills with
 * the value (0 to 100), or spins until a value is set. */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private boolean spinning;
    private float spinStart;

    public CircleProgressView(Context context, AttributeSet attrs) {
        // Unlike the library view, which reads its styling from XML attributes, this stub ignores
        // them; bar width, colours and the 100 maximum are fixed here.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16);
    }

    public void setValue(float value) {
        this.value = value;
        spinning = false;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 12, size = Math.min(getWidth(), getHeight()) - inset;
        RectF ring = new RectF(inset, inset, size, size);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        if (spinning) {
            spinStart = (spinStart + 10) % 360;
            canvas.drawArc(ring, spinStart, 90, false, paint);
            postInvalidateDelayed(40);
        } else {
            canvas.drawArc(ring, -90, 360 * value / 100, false, paint);
        }
    }
}
