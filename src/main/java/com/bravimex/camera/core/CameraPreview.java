/*
 * Shows a camera's live preview on a SurfaceView and lets the caller toggle exposure compensation.
 * The Camera is opened elsewhere and passed in. This view binds it to its surface when the surface
 * is created and restarts the preview when the surface changes. It never releases the camera,
 * since surfaceDestroyed is empty. The two brightness methods read the camera's parameters, change
 * them and write them back.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public Camera mCamera;
    private SurfaceHolder mHolder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        mHolder = getHolder(); 
        mHolder.addCallback(this); 
        // Older Android versions need push buffers for a camera preview; newer ones ignore this
        // call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
       	Log.d("Camera App Core", "CameraPreview created!");      
    }
    
    public void increaseBrightness()
    {
    	Camera.Parameters params = mCamera.getParameters();
    	try
    	{
    		params.setAutoExposureLock(true);
    	}
    	catch (Exception ex) {}
    	
    	// Toggles rather than steps: at the minimum it goes to 0, and anywhere else it goes to the
    	// maximum. With a range of -2..2, 0 becomes 2, -2 becomes 0, and 2 stays 2. Failures of
    	// the lock or of setParameters are ignored.
    	if (params.getExposureCompensation() == params.getMinExposureCompensation()) {
    		params.setExposureCompensation(0);
    	}
    	else {
    		params.setExposureCompensation(params.getMaxExposureCompensation());    		
    	}    	
    	try {
    	mCamera.setParameters(params);
    	} catch (Exception ex) {}
    }
    
    public void decreaseBrightness()
    {
    	Camera.Parameters params = mCamera.getParameters();
    	// Runs only on API 14 and up, where the exposure lock exists.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
    		try {
        		params.setAutoExposureLock(true);
        	} catch (Exception ex) {}
        }
    	
    	// Mirrors increaseBrightness: at the maximum it returns to 0, and elsewhere it drops to
    	// the minimum. With a range of -2..2, 2 becomes 0 and 0 becomes -2.
    	if (params.getExposureCompensation() == params.getMaxExposureCompensation()) {
    		params.setExposureCompensation(0);
    	}
    	else {
    		params.setExposureCompensation(params.getMinExposureCompensation());    		
    	}
    	try {
    		mCamera.setParameters(params);
    	} catch (Exception ex) {}
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
        		mCamera.setPreviewDisplay(holder);
        		
	        	Camera.Parameters params = mCamera.getParameters();
	            // Asks for a preview exactly the size of this view. If the camera rejects that
	            // size, the generic catch logs the error and startPreview is not reached.
	            params.setPreviewSize(this.getWidth(), this.getHeight());
	            
	            mCamera.setParameters(params);
	            
	            mCamera.startPreview();
	            
	            Log.d("Camera App Core", "Camera preview up and running!");
            
        } catch (IOException e) {
            // A null message is replaced by ex01 here and by ex02 below, which tells I/O failures
            // apart from other failures in the log.
            if (e.getMessage() != null)
            	Log.e("Camera App Core", "Error setting camera preview: " + e.getMessage());
            else
            	Log.e("Camera App Core", "Error setting camera preview: " + "ex01");
        }
    	catch (Exception ex)
    	{
    		if (ex.getMessage() != null)
    			Log.e("Camera App Core", "Error setting camera preview: " + ex.getMessage());
            else
            	Log.e("Camera App Core", "Error setting camera preview: " + "ex02");
    	}
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	Log.d("Camera App Core", "Surface Changing!");
    	// There is nothing to restart until the surface exists.
    	if (mHolder.getSurface() == null)
        {
            return;
        }

        //try to stop preview
        try
        {
            // Stopping throws if no preview is running yet; that is ignored so the restart still
            // happens.
            mCamera.stopPreview();
        }
        catch (Exception ex) {}

        //start preview again
        try
        {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        }
        catch (Exception e)
        {
            Log.d("ERR", "Error starting camera preview: " + e.getMessage());
        }
    }
}
