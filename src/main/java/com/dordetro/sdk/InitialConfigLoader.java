/*
 * Receives the result of the start-up configuration request through two callbacks and hands each
 * to a new background thread. On success the configuration is stored via
 * DeviceUtils.applyConfiguration before the listener is told; on failure the error is logged and
 * then the listener is told. The listener field is read only when each worker runs, so it can be
 * set any time before then.
 */
package com.dordetro.sdk;

import com.dordetro.network.ErrorListener;
import com.dordetro.network.RequestError;
import com.dordetro.network.ResponseListener;

final class InitialConfigLoader {
	
	/**
	 * May stay null, in which case both workers skip notification.
	 */
	InitialConfigListener listener;
	
	//config handler
    final class ResponseHandler implements ResponseListener<DeviceConfiguration> {
    	
    	final InitialConfigLoader loader;
    	
	    ResponseHandler(InitialConfigLoader loader) {
	    	this.loader = loader;
	    }
	    
	    //apply the configuration (store settings and resources)
	    final class ConfigApplier implements Runnable {
	    	
	    	final ResponseHandler handler;
	    	final DeviceConfiguration configuration;
	    	
	    	ConfigApplier(ResponseHandler handler, DeviceConfiguration configuration) {
	    		this.handler = handler;
	    		this.configuration = configuration;
	    	}
	    	
	    	@Override
	    	public final void run() {
	    		
	    		//store all necessary resources from configuration
	    		DeviceUtils.applyConfiguration(configuration);
	    		
	    		//notify initialization
	    		if (handler.loader.listener != null) {
	        		handler.loader.listener.initialConfigSuccessful();
	        	}
	    	}
	    }
	    
	    @Override
	    public final void onResponse(DeviceConfiguration response) {
	    	// Runs off the callback's thread, so listener callbacks arrive on a background thread
	    	// and must post to the main thread before touching views.
	    	new Thread(new ConfigApplier(this, response)).start();
	    }
    }
    
    //config error handler
    final class ErrorHandler implements ErrorListener {
	    
    	final InitialConfigLoader loader;
	    
	    ErrorHandler(InitialConfigLoader loader) {
	    	this.loader = loader;
	    }

	    final class ErrorNotifier implements Runnable {
	    	
	    	final ErrorHandler handler;
	    	final RequestError error;
	    	
	    	ErrorNotifier(ErrorHandler handler, RequestError error) {
	    		this.handler = handler;
	    		this.error = error;
	    	}
	    	
	    	@Override
	    	public final void run() {
	    		
	    		//log the error
	    		ErrorLogger.logException(error);
	    		
	    		//notify failure to initialize
		    	if (handler.loader.listener != null) {
		    		handler.loader.listener.initialConfigFailed();
		    	}
	    	}
	    }
	    
	    @Override
	    public final void onErrorResponse(RequestError error) {
	    	new Thread(new ErrorNotifier(this, error)).start();
	    }		
    }
}
