/*
 * A renderable that, when run, enables or disables one GL capability according to the flag fixed
 * at construction.
 */
package com.go.gl.graphics;

import android.opengl.GLES20;

class GlCapabilityToggle implements Renderable{
	
	boolean enabled;
	int capability;
	
	GlCapabilityToggle(int capability, boolean enabled){
		this.enabled = enabled;
		this.capability = capability;
	}

	@Override
	public void run(long timeStamp, RenderContext context) {
		if( enabled ){
			GLES20.glEnable(capability);
		}else{
			GLES20.glDisable(capability);
		}
	}

}
