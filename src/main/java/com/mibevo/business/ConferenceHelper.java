/*
 * Hosts a natively rendered conference view and passes its render, resize, release and touch
 * callbacks to the shared ChitVideo client. Rendering is gated by a flag that startDevices and
 * stopDevices toggle. An inner sensor listener turns accelerometer and magnetometer readings into
 * one of four orientation codes; getOrientation returns that code and onConfigurationChanged
 * pushes it to the client. initial(Activity) must run before replaceWithConferenceView,
 * getOrientation and onConfigurationChanged. The lifecycle methods forward pause and resume to the
 * capturer and view, and onDestroy drops the view and unregisters the sensors.
 */
package com.mibevo.business;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mibevo.LmiDeviceManager.LmiDeviceManagerView;
import com.mibevo.LmiDeviceManager.LmiVideoCapturer;
import com.mibevo.provider.ChitVideo;

/**
 * conference helper to config  camera and conferenceView
 */

public class ConferenceHelper {
    /**
     * While false, render callbacks do nothing. It starts false, so nothing is drawn until
     * startDevices is called.
     */
    private boolean mDoRender = false;
    /**
     * Holds the last size forwarded to the client. It starts at zero, so the first non-zero resize
     * is always forwarded.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private LmiDeviceManagerView mSurfaceView;

    /**
     * Bridges the view's drawing and input events to the client singleton. Resize and touch events
     * are forwarded even while rendering is gated off.
     */
    private LmiDeviceManagerView.Callback mSurfaceViewCallback = new LmiDeviceManagerView.Callback() {

        @Override
        public void LmiDeviceManagerViewRender() {
            if (mDoRender) {
                mClientAPI.Render();
            }
        }

        @Override
        public void LmiDeviceManagerViewResize(int width, int height) {
            // Drops repeated sizes: two 1080x1920 callbacks in a row produce a single Resize call.
            if (mWidth != width || mHeight != height) {
                mClientAPI.Resize(width, height);
                mWidth = width;
                mHeight = height;
            }
        }

        @Override
        public void LmiDeviceManagerViewRenderRelease() {
            mClientAPI.RenderRelease();
        }

        @Override
        public void LmiDeviceManagerViewTouchEvent(int type, int id, int x, int y) {
            mClientAPI.TouchEvent(type, id, x, y);
        }
    };

    public void startDevices() {
        mDoRender = true;
    }

    public void stopDevices() {
        mDoRender = false;
    }

    /**
     * Builds the view lazily and returns the same instance afterwards. Because onDestroy clears
     * it, the next call after that builds a fresh view.
     */
    public View createConferenceView(Context context) {
        if (mSurfaceView == null) {
            mSurfaceView = new LmiDeviceManagerView(context, mSurfaceViewCallback);
        }
        return mSurfaceView;
    }

    public void addConferenceView(View view) throws Exception {

    }

    /**
     * Puts the conference view at the target's own child index in its parent, so it takes the
     * target's place in layout order. Throws if initial has not run or the id matches no view.
     */
    public void replaceWithConferenceView(int targetViewId) throws Exception {
        if (mActivity == null)
            throw new Exception("please call initial first");

        View targetView = mActivity.findViewById(targetViewId);
        if (targetView == null)
            throw new Exception("invalid view id");

        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        parent.removeView(targetView);
        parent.addView(createConferenceView(mActivity), index);
    }

    /**
     * Keeps the latest accelerometer and magnetometer samples and recomputes currentOrientation on
     * each change. The outer class reads currentOrientation directly.
     */
    private class SensorHelper implements SensorEventListener {
        private Context mContext;
        private SensorManager mSensorManager;
        public int currentOrientation = -1;
        private static final int ORIENTATION_PORTRAIT = 0;
        private static final int ORIENTATION_INVERSE_PORTRAIT = 1;
        private static final int ORIENTATION_LANDSCAPE_CW = 2;
        private static final int ORIENTATION_LANDSCAPE_CCW = 3;
        /**
         * Converts radians to whole degrees, for example -1.0 rad * 57.3 gives -57 after the int
         * cast.
         */
        private final float degreePerRadian = 180.0f / (float) Math.PI;
        private float[] mGData = new float[3];
        private float[] mMData = new float[3];
        private float[] mR = new float[16];
        private float[] mI = new float[16];
        private float[] mOrientation = new float[3];

        void initial(Context context) {
            mContext = context;
            mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
            Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Starts from the last known code, so a reading that matches no threshold keeps the
            // previous orientation.
            int orientation = currentOrientation;

            int sensorType = event.sensor.getType();
            float[] data;
            if (sensorType == Sensor.TYPE_ACCELEROMETER)
                data = mGData;
            else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD)
                data = mMData;
            else
                // we should not be here.
                return;
            // Only the changed sensor's buffer is updated. The rotation-matrix call then pairs it
            // with the latest sample of the other sensor.
            for (int i = 0; i < 3; i++)
                data[i] = event.values[i];

            // When getRotationMatrix reports failure, the orientation stays as it was.
            Boolean success = SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
            if (success) {
                SensorManager.getOrientation(mR, mOrientation);
                Configuration config = mContext.getResources().getConfiguration();
                // When the hardware keyboard is exposed, every branch below swaps its portrait and
                // landscape results.
                boolean hardKeyboardOrientFix = config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
                // Worked case: mOrientation[1] = -1.0 gives azimuth -57, which is below -45. That
                // yields ORIENTATION_PORTRAIT, or ORIENTATION_LANDSCAPE_CW with the keyboard out.
                int azimuth = (int) (mOrientation[1] * degreePerRadian);
                int pitch = (int) (mOrientation[2] * degreePerRadian);
                if (azimuth < -45) {
                    orientation = hardKeyboardOrientFix ? ORIENTATION_LANDSCAPE_CW : ORIENTATION_PORTRAIT;
                } else if (azimuth > 45) {
                    orientation = hardKeyboardOrientFix ? ORIENTATION_LANDSCAPE_CCW : ORIENTATION_INVERSE_PORTRAIT;
                } else if (pitch < -45 && pitch > -135) {
                    orientation = hardKeyboardOrientFix ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE_CCW;
                } else if (pitch > 45 && pitch < 135) {
                    orientation = hardKeyboardOrientFix ? ORIENTATION_INVERSE_PORTRAIT : ORIENTATION_LANDSCAPE_CW;
                }

                if (orientation != currentOrientation) {
                    currentOrientation = orientation;
                }
            }
        }

        ;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }

        /**
         * Unregistering by listener removes both sensor registrations made in initial.
         */
        void unregisterListener() {
            android.util.Log.e("SensorHelper", "SensorHelper->unregisterListener");
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Set by initial and null until then; replaceWithConferenceView checks for that.
     */
    private Activity mActivity;
    private SensorHelper mSensorHelper;
    /**
     * The client singleton is fetched once in the constructor, and every view callback goes
     * through it.
     */
    private ChitVideo mClientAPI;

    public ConferenceHelper() {
        mClientAPI = ChitVideo.getInstance();
    }

    /**
     * Sensors start delivering as soon as this runs. getOrientation and onConfigurationChanged use
     * mSensorHelper without a null check, so this must be called first.
     */
    public void initial(Activity activity) {
        mSensorHelper = new SensorHelper();
        mSensorHelper.initial(activity);
        mActivity = activity;

    }

    /**
     * The static capturer is always notified; the view is notified only if createConferenceView
     * has already built one.
     */
    public void onPause() {
        LmiVideoCapturer.onActivityPause();
        if (mSurfaceView != null)
            mSurfaceView.onPause();
    }

    public void onResume() {
        LmiVideoCapturer.onActivityResume();
        if (mSurfaceView != null)
            mSurfaceView.onResume();
    }

    /**
     * After this, mSensorHelper is null, so getOrientation and onConfigurationChanged need initial
     * to be called again first.
     */
    public void onDestroy() {
        mSurfaceView = null;
        if (mSensorHelper != null) {
            mSensorHelper.unregisterListener();
            mSensorHelper = null;
        }
    }

    /**
     * Returns -1 until a usable sensor reading arrives, and afterwards one of the codes 0 to 3.
     */
    public int getOrientation() {
        return mSensorHelper.currentOrientation;
    }

    /**
     * The passed configuration is not read. The client receives the sensor-derived code instead.
     */
    public void onConfigurationChanged(Configuration configuration) {
        mClientAPI.setOrientation(mSensorHelper.currentOrientation);
    }
}
