/* Stand-in for DLRoundMenuView, which no registry serves (see README): a round pad that draws its
 * ring and its centre, and tells a tap on the centre or on one of its four parts. */
package com.dlong.rep.dlroundmenuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dlong.rep.dlroundmenuview.Interface.OnMenuClickListener;

public class DLRoundMenuView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMenuClickListener listener;
    private Drawable coreMenuDrawable;
    private float coreMenuRoundRadius;

    public DLRoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setCoreMenuDrawable(Drawable drawable) {
        coreMenuDrawable = drawable;
        invalidate();
    }

    public void setCoreMenuRoundRadius(float radius) {
        coreMenuRoundRadius = radius;
        invalidate();
    }

    private float coreRadius() {
        return coreMenuRoundRadius > 0 ? coreMenuRoundRadius : Math.min(getWidth(), getHeight()) / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, outer = Math.min(cx, cy) - 4, core = coreRadius();
        paint.setStrokeWidth(8);
        canvas.drawCircle(cx, cy, outer, paint);
        canvas.drawCircle(cx, cy, core, paint);
        if (coreMenuDrawable != null) {
            coreMenuDrawable.setBounds((int) (cx - core), (int) (cy - core), (int) (cx + core), (int) (cy + core));
            coreMenuDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            int position;
            if (Math.hypot(dx, dy) <= coreRadius()) {
                position = -1;
            } else if (Math.abs(dy) >= Math.abs(dx)) {
                position = dy < 0 ? 0 : 2;
            } else {
                position = dx > 0 ? 1 : 3;
            }
            listener.OnMenuClick(position);
        }
        return true;
    }
}
