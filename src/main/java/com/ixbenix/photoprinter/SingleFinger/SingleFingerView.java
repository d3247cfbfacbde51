/*
 * Shows an image with two handle images, a push handle centred on its lower-right corner and a
 * cancel handle centred on its lower-left corner. Sizes, drawables and an offset come from styled
 * XML attributes or the setters. They are applied once, on the first measure pass, by setting each
 * child's FrameLayout margins against the parent size. Touch listeners on the image and the push
 * handle are each given the other two views. The cancel handle's click hides a matching sticker in
 * EditSticker.s_sfvArray, or for EditMemo.s_sfMove1 opens EditMemoText, and initSF raises this
 * view and shows handles only on the selected sticker.
 */
package com.ixbenix.photoprinter.SingleFinger;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoEdit.EditMemo;
import com.ixbenix.photoprinter.PhotoEdit.EditMemoText;
import com.ixbenix.photoprinter.PhotoEdit.EditSticker;
import com.ixbenix.photoprinter.x46.R;

public class SingleFingerView extends LinearLayout {

    /**
     * Pixel size of one density-independent pixel on this display; every attribute default and the
     * setImageWidth/setImageHeight setters multiply by it.
     */
    public float                    _1dp;

    public Drawable				mImageDrawable;
    /**
     * Handle drawables and sizes in pixels; within this class only parseAttr assigns them.
     */
    public Drawable                 mCancelImageDrawable;
    public float                    mCancelImageHeight;
    public float                    mCancelImageWidth;
    public Drawable                 mPushImageDrawable;
    public float                    mPushImageHeight;
    public float                    mPushImageWidth;

    /**
     * Image size in pixels: parseAttr reads it as a resolved dimension, while the setters convert
     * from dp.
     */
    public float                    mImageHeight;
    public float                    mImageWidth;
    /**
     * When true, setViewToAttr centres the image in the parent size and ignores mLeft and mTop.
     */
    public boolean                  mCenterInParent = true;
    /**
     * Parent size recorded by setViewToAttr; setInit lays out again against these stored values.
     */
    public int                      m_pWidth,m_pHeight;

    public Context                    m_context;

    public View                       m_viewRoot;
    /**
     * Image offset used when not centred; setViewToAttr replaces any negative value with 0.
     */
    public int                        mLeft = 0;
    public int                        mTop = 0;
    public ImageView                  mView;
    public ImageView					mPushView;
    public ImageView               mCancelView;


    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        // _1dp must be set before parseAttr runs, because every dimension default there is a
        // multiple of it.
        _1dp           = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        parseAttr( context, attrs);


        // The inflated root fills this layout, and the three ImageViews below are looked up inside
        // it.
        m_viewRoot 	   	= View.inflate(context, R.layout.finger_image_view, null);
        addView( m_viewRoot , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mView       	= (ImageView) m_viewRoot.findViewById(R.id.view);

        mCancelView = (ImageView) m_viewRoot.findViewById(R.id.cancel_view);
        // One handler serves every instance: it compares the clicked view with each candidate's
        // own mCancelView, so only the owner of the tapped handle reacts. Example: tapping the
        // handle of s_sfvArray[2] hides only that entry, and only if it was visible.
        mCancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EditSticker.s_sfvArray != null)
                    for (int i = 0; i < EditSticker.s_sfvArray.length; i++)
                        if (EditSticker.s_sfvArray[i] != null && EditSticker.s_sfvArray[i].getVisibility() == VISIBLE && v == EditSticker.s_sfvArray[i].mCancelView) {
                            EditSticker.s_sfvArray[i].setVisibility(View.GONE);
                        }

                // For the memo view the cancel handle opens EditMemoText from the stored context
                // instead of hiding anything.
                if(EditMemo.s_sfMove1 != null) {
                    if (EditMemo.s_sfMove1.getVisibility() == VISIBLE && v == EditMemo.s_sfMove1.mCancelView)
                    {
                        LogTemp.error("메모 수정 버튼");
                        Intent intent = new Intent(m_context, EditMemoText.class);
                        m_context.startActivity(intent);
                    }
                }
            }
        });

        mPushView 	= (ImageView) m_viewRoot.findViewById(R.id.push_view);
        // Each touch listener is given the two other views of this instance.
        mPushView.setOnTouchListener(new PushBtnTouchListener(mView,mCancelView));
        mView.setOnTouchListener(new ViewOnTouchListener(mPushView,mCancelView));
    }

    /**
     * Returns early when there are no attributes, leaving every field at its Java default (0 or
     * null) except mCenterInParent, which starts true.
     */
    private void parseAttr(Context context, AttributeSet attrs) {
        if(attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleFingerView);

        if(a != null) {
            int indexCount = a.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                // Matches raw attribute indices. getIndexCount visits only attributes that are
                // actually set, so an unset attribute leaves its field at the Java default, not
                // the default written in these calls.
                int attr = a.getIndex(i);

                if(attr == 3) {
                    mCenterInParent = a.getBoolean(attr, true);
                }
                else if(attr == 4) {
                    mImageDrawable = a.getDrawable(attr);
                }
                else if(attr == 5) {
                    mImageHeight = a.getDimension(attr, 200*_1dp);
                }
                else if(attr == 6) {
                    mImageWidth = a.getDimension(attr, 200 * _1dp);
                }
                else if(attr == 8) {
                    mPushImageDrawable = a.getDrawable(attr);
                }
                else if(attr == 10) {
                    mPushImageWidth = a.getDimension(attr, 50 * _1dp);
                }
                else if(attr == 9) {
                    mPushImageHeight = a.getDimension(attr, 50 * _1dp);
                }
                else if(attr == 7) {
                    mLeft = (int) a.getDimension(attr, 0*_1dp);
                }
                else if(attr == 11) {
                    mTop = (int) a.getDimension(attr, 0*_1dp);
                }
                else if(attr == 0) {
                    mCancelImageDrawable = a.getDrawable(attr);
                }
                else if(attr == 2) {
                    mCancelImageWidth= a.getDimension(attr, 50*_1dp);
                }
                else if(attr == 1) {
                    mCancelImageHeight = a.getDimension(attr, 50*_1dp);
                }
            }
            // The TypedArray goes back to the system pool here and must not be read afterwards.
            a.recycle();
        }

    }


    /**
     * Sizes and places the image and both handles. Example: parent 1080x1920 with a centred
     * 400x400 image gives margins 340 and 760. A 100x100 push handle then gets 340+400-50=690 and
     * 760+400-50=1110, and a 100x100 cancel handle gets 340-50=290 and 1110.
     */
    private void setViewToAttr(int pWidth, int pHeight)
    {
        m_pWidth  = pWidth;
        m_pHeight = pHeight;

        // A null drawable leaves whatever the inflated layout already shows.
        if(mImageDrawable != null) {
            mView.setImageDrawable(mImageDrawable);
        }
        if(mPushImageDrawable != null) {
            mPushView.setBackgroundDrawable(mPushImageDrawable);
        }
        if(mCancelImageDrawable != null) {
            mCancelView.setBackgroundDrawable(mCancelImageDrawable);
        }

        // The casts require these ImageViews to sit directly in a FrameLayout; otherwise a
        // ClassCastException is thrown.
        FrameLayout.LayoutParams viewLp	 = (FrameLayout.LayoutParams) mView.getLayoutParams();
        viewLp.width				  	= (int) mImageWidth;
        viewLp.height				  	= (int) mImageHeight;

        int left = 0,top = 0;
        if(mCenterInParent) {
            left = (m_pWidth / 2) - (viewLp.width / 2);
            top  = (m_pHeight / 2)  - (viewLp.height / 2) ;
        }
        else {
            left = (mLeft > 0) ? mLeft : 0 ;
            top  = (mTop > 0) ? mTop : 0 ;
        }
        viewLp.leftMargin			= left;
        viewLp.topMargin				= top;
        mView.setLayoutParams(viewLp);

        FrameLayout.LayoutParams pushLp  = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
        pushLp.width			= (int) (mPushImageWidth);
        pushLp.height 			= (int) (mPushImageHeight);
        pushLp.leftMargin	= (int) (viewLp.leftMargin + mImageWidth - (mPushImageWidth/2));
        pushLp.topMargin	= (int) (viewLp.topMargin + mImageHeight - (mPushImageHeight/2));
        mPushView.setLayoutParams(pushLp);

        FrameLayout.LayoutParams cancelLp  = (FrameLayout.LayoutParams) mCancelView.getLayoutParams();
        cancelLp.width			= (int) (mCancelImageWidth);
        cancelLp.height 		= (int) (mCancelImageHeight);
        cancelLp.leftMargin	= (int) (viewLp.leftMargin - (mCancelImageWidth/2));
        cancelLp.topMargin	= (int) (viewLp.topMargin + mImageHeight - (mCancelImageWidth/2));
        mCancelView.setLayoutParams(cancelLp);
    }


    /**
     * Makes setParamsForView lay out from the attributes only on the first measure pass that has
     * layout params, so later measures do not reposition the children.
     */
    private boolean hasSetParamsForView = false;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setParamsForView(widthMeasureSpec, heightMeasureSpec);
    }

    private void setParamsForView(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && !hasSetParamsForView) {
            hasSetParamsForView = true;

            int width 		= 0;
            int height  = 0;
            // MATCH_PARENT takes the size offered by the measure spec. Any other value is used as
            // given, so WRAP_CONTENT passes its constant -2 on as the parent width.
            width  = (getLayoutParams().width == android.view.ViewGroup.LayoutParams.MATCH_PARENT) ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            height = (getLayoutParams().height == android.view.ViewGroup.LayoutParams.MATCH_PARENT) ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            setViewToAttr(width,height);
        }
    }



    /**
     * Inflates and wires a fresh root as the constructor does, then lays it out directly against
     * the stored parent size, bypassing the first-measure guard. If no layout has run yet that
     * size is 0x0, so a centred 400x400 image gets margins of -200.
     */
    public void setInit()
    {
        m_viewRoot 	   	= View.inflate(m_context, R.layout.finger_image_view, null);
        addView( m_viewRoot , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mView       	= (ImageView) m_viewRoot.findViewById(R.id.view);

        mCancelView = (ImageView) m_viewRoot.findViewById(R.id.cancel_view);
        // Same matching as the constructor's handler, followed by an update of the sticker check
        // button.
        mCancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (EditSticker.s_sfvArray != null)
                    for (int i = 0; i < EditSticker.s_sfvArray.length; i++)
                        if (EditSticker.s_sfvArray[i] != null && EditSticker.s_sfvArray[i].getVisibility() == VISIBLE && v == EditSticker.s_sfvArray[i].mCancelView) {
                            EditSticker.s_sfvArray[i].setVisibility(View.GONE);
                        }

                if(EditMemo.s_sfMove1 != null) {
                    if (EditMemo.s_sfMove1.getVisibility() == VISIBLE && v == EditMemo.s_sfMove1.mCancelView)
                    {
                        LogTemp.error("메모 수정 버튼");
                        Intent intent = new Intent(m_context, EditMemoText.class);
                        m_context.startActivity(intent);
                    }
                }

                try{
                    // After the hide above, tapping the handle of the last visible sticker leaves
                    // none visible, so the check button loses its click. Any exception thrown in
                    // this block is caught and ignored.
                    if(EditSticker.s_stickerIvCheck != null) {
                        // Disable the check button once no sticker is visible any more
                        boolean checker = false;
                        // Null entries are skipped, as in the loops above.
                        forTag:
                        for (int i = 0; i < EditSticker.s_sfvArray.length; i++)
                        {
                            if (EditSticker.s_sfvArray[i] != null && EditSticker.s_sfvArray[i].getVisibility() == VISIBLE)
                            {
                                checker = true;
                                break forTag;
                            }
                        }
                        if (!checker) {
                            EditSticker.s_stickerIvCheck.setClickable(false);
                            EditSticker.s_stickerIvCheck.setBackgroundResource(R.drawable.common_ok_btn_on);
                        }
                    }
                }catch(Exception e){}
            }
        });

        mPushView 	= (ImageView) m_viewRoot.findViewById(R.id.push_view);
        mPushView.setOnTouchListener(new PushBtnTouchListener(mView,mCancelView));
        mView.setOnTouchListener(new ViewOnTouchListener(mPushView,mCancelView));
        setViewToAttr(m_pWidth,m_pHeight);
    }

    /**
     * These setters only store values; they take effect at the next setViewToAttr, via the first
     * measure or setInit.
     */
    public void setCenterInParent(boolean mCenterInParent) {
        this.mCenterInParent = mCenterInParent;
    }

    public void setImageDrawable(Drawable image) {
        this.mImageDrawable = image;
    }



    public void setImageHeight(int imageHeight)
    {
        // Converts dp to pixels, e.g. 150 on a display with density 3 stores 450.
        this.mImageHeight = (float) imageHeight * _1dp;
    }

    public void setImageWidth(int imageWidth)
    {
        this.mImageWidth = (float) imageWidth * _1dp;
    }



    public void initSF()
    {
        // Repositions both handles from the image's measured size rather than the attribute size,
        // so they follow an image whose size layout has changed. new Handler() binds to the
        // calling thread's Looper, so initSF must be called on a thread that has one, such as the
        // main thread.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams viewLp	 = (FrameLayout.LayoutParams) mView.getLayoutParams();

                FrameLayout.LayoutParams pushLp  = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
                pushLp.width			= (int) (mPushImageWidth);
                pushLp.height 			= (int) (mPushImageHeight);
                // mView.getWidth() is 0 until the image has been laid out, so a run before that
                // puts the handle's offset from the image's top-left margin alone.
                pushLp.leftMargin	= viewLp.leftMargin + mView.getWidth() - mPushView.getWidth()/2;
                pushLp.topMargin = viewLp.topMargin + mView.getHeight() - mPushView.getWidth()/2;
                mPushView.setLayoutParams(pushLp);

                FrameLayout.LayoutParams cancelLp  = (FrameLayout.LayoutParams) mCancelView.getLayoutParams();
                cancelLp.width			= (int) (mCancelImageWidth);
                cancelLp.height 		= (int) (mCancelImageHeight);
                cancelLp.leftMargin	= (int) (viewLp.leftMargin - (mCancelImageWidth/2));
                cancelLp.topMargin = (int) (viewLp.topMargin+ mView.getHeight() - (mCancelImageWidth/2));
                mCancelView.setLayoutParams(cancelLp);
            }
        },100);

        // Repeats the same placement 100 ms after the first run, so measured sizes that settle
        // after that run are still picked up.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams viewLp	 = (FrameLayout.LayoutParams) mView.getLayoutParams();

                FrameLayout.LayoutParams pushLp  = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
                pushLp.width			= (int) (mPushImageWidth);
                pushLp.height 			= (int) (mPushImageHeight);
                pushLp.leftMargin	= viewLp.leftMargin + mView.getWidth() - mPushView.getWidth()/2;
                pushLp.topMargin = viewLp.topMargin + mView.getHeight() - mPushView.getWidth()/2;
                mPushView.setLayoutParams(pushLp);

                FrameLayout.LayoutParams cancelLp  = (FrameLayout.LayoutParams) mCancelView.getLayoutParams();
                cancelLp.width			= (int) (mCancelImageWidth);
                cancelLp.height 		= (int) (mCancelImageHeight);
                cancelLp.leftMargin	= (int) (viewLp.leftMargin - (mCancelImageWidth/2));
                cancelLp.topMargin = (int) (viewLp.topMargin+ mView.getHeight() - (mCancelImageWidth/2));
                mCancelView.setLayoutParams(cancelLp);
            }
        },200);

        // Without a parent and a grandparent there is nothing to raise or compare, so the sticker
        // loop is skipped; the two delayed runs still fire.
        if( mView.getParent() == null ){
            return;
        }
        if( mView.getParent().getParent() == null ){
            return;
        }
        ((View)mView.getParent().getParent()).bringToFront();

        if(EditSticker.s_sfvArray != null) {
            for (int i = 0; i < EditSticker.s_sfvArray.length; i++) {
                if(EditSticker.s_sfvArray[i] != null && EditSticker.s_sfvArray[i].getVisibility() == VISIBLE) {
                    // Identity test against each visible sticker: the one that is this image's
                    // grandparent shows its handles, and every other visible sticker hides them.
                    // Stickers already hidden are left untouched.
                    if (mView.getParent().getParent() == EditSticker.s_sfvArray[i]) {
                        EditSticker.s_sfvArray[i].mPushView.setVisibility(VISIBLE);
                        EditSticker.s_sfvArray[i].mCancelView.setVisibility(VISIBLE);

                    } else {
                        EditSticker.s_sfvArray[i].mPushView.setVisibility(GONE);
                        EditSticker.s_sfvArray[i].mCancelView.setVisibility(GONE);
                    }
                }
            }
        }
    }

}
