/*
 * Button from the skin support library that shifts its whole canvas so the left compound drawable,
 * the drawable padding and the text are centred as one block.
 */
package com.melnodex.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatButton;

/**
 * 带有图标的按钮，该按钮样式为：文字前有图标[图标+文字]，按钮内容在水平方向居中。
 * */
public class SkinIconButton extends SkinCompatButton {


    public SkinIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinIconButton(Context context) {
        super(context);
    }

    // 将左侧图标和文字作为整体在水平方向居中绘制
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: width 300, text 100, icon 24 and padding 8 give a body of 132, so the
                // canvas moves 84 px right before the normal drawing.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

}
