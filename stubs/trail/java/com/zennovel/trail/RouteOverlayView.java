/*
 * Replacement of the map-trail library's view com.zennovel.trail.RouteOverlayView, which no registry serves (the
 * first commit holds only that library's R). Written from its one caller, AddHomeLocationWithMap, and the
 * library's R (its styleable attributes), not from the library's source.
 */
package com.zennovel.trail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view laid over a map that draws the trail of places the map's centre has
 * passed through while the camera moved. Each camera move adds the new centre and re-projects
 * the whole trail to screen points, so the line stays on the map as it pans and zooms. The trail
 * is drawn as a wide shadow stroke under the primary line, with the starting point marked in
 * the secondary colour. {@link #removeRoutes()} clears it.
 */
public class RouteOverlayView extends View {

    private static final int DEFAULT_PRIMARY_COLOR = Color.parseColor("#212121");
    private static final int DEFAULT_SECONDARY_COLOR = Color.parseColor("#9E9E9E");
    private static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#40000000");
    private static final float LINE_WIDTH_DP = 4f;
    private static final float SHADOW_WIDTH_DP = 8f;
    private static final float START_RADIUS_DP = 6f;

    private final List<LatLng> mTrail = new ArrayList<>();
    private final List<Point> mScreenPoints = new ArrayList<>();
    private final Paint mPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSecondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RouteOverlayView(Context context) {
        super(context);
        init(context, null);
    }

    public RouteOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RouteOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int primaryColor = DEFAULT_PRIMARY_COLOR;
        int secondaryColor = DEFAULT_SECONDARY_COLOR;
        int shadowColor = DEFAULT_SHADOW_COLOR;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RouteOverlayView);
            try {
                primaryColor = array.getColor(R.styleable.RouteOverlayView_routePrimaryColor, primaryColor);
                secondaryColor = array.getColor(R.styleable.RouteOverlayView_routeSecondaryColor, secondaryColor);
                shadowColor = array.getColor(R.styleable.RouteOverlayView_routeShadowColor, shadowColor);
            } catch (RuntimeException e) {
                primaryColor = DEFAULT_PRIMARY_COLOR;
                secondaryColor = DEFAULT_SECONDARY_COLOR;
                shadowColor = DEFAULT_SHADOW_COLOR;
            } finally {
                array.recycle();
            }
        }

        mPrimaryPaint.setColor(primaryColor);
        mPrimaryPaint.setStyle(Paint.Style.STROKE);
        mPrimaryPaint.setStrokeWidth(dpToPx(LINE_WIDTH_DP));
        mPrimaryPaint.setStrokeCap(Paint.Cap.ROUND);
        mPrimaryPaint.setStrokeJoin(Paint.Join.ROUND);

        mShadowPaint.setColor(shadowColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(dpToPx(SHADOW_WIDTH_DP));
        mShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        mShadowPaint.setStrokeJoin(Paint.Join.ROUND);

        mSecondaryPaint.setColor(secondaryColor);
        mSecondaryPaint.setStyle(Paint.Style.FILL);

        setWillNotDraw(false);
    }

    /**
     * Adds the camera's new centre to the trail and re-projects the trail with the map's current
     * projection.
     */
    public void onCameraMove(Projection projection, CameraPosition cameraPosition) {
        if (projection == null || cameraPosition == null || cameraPosition.target == null) {
            return;
        }
        LatLng target = cameraPosition.target;
        if (mTrail.isEmpty() || !mTrail.get(mTrail.size() - 1).equals(target)) {
            mTrail.add(target);
        }
        mScreenPoints.clear();
        for (LatLng latLng : mTrail) {
            Point point = projection.toScreenLocation(latLng);
            if (point != null) {
                mScreenPoints.add(point);
            }
        }
        invalidate();
    }

    /**
     * Clears the trail.
     */
    public void removeRoutes() {
        mTrail.clear();
        mScreenPoints.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScreenPoints.isEmpty()) {
            return;
        }
        Point start = mScreenPoints.get(0);
        if (mScreenPoints.size() > 1) {
            mPath.reset();
            mPath.moveTo(start.x, start.y);
            for (int i = 1; i < mScreenPoints.size(); i++) {
                Point point = mScreenPoints.get(i);
                mPath.lineTo(point.x, point.y);
            }
            canvas.drawPath(mPath, mShadowPaint);
            canvas.drawPath(mPath, mPrimaryPaint);
        }
        canvas.drawCircle(start.x, start.y, dpToPx(START_RADIUS_DP), mSecondaryPaint);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
