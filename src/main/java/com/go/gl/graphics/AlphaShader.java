/*
 * Extends the texture shader with a "uAlpha" uniform, whose location is looked up once the program
 * has been created.
 */
package com.go.gl.graphics;

import android.opengl.GLES20;

class AlphaShader extends TextureShader{
	
	int alphaLocation;

	public AlphaShader(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}
	
	protected boolean onProgramCreated(){
		if( !super.onProgramCreated() ){
			return false;
		}
		alphaLocation = getUniformLocation("uAlpha");
		return true;
	}
	
	/**
	 * Sets the uniform on whichever GL program is currently in use.
	 */
	public void setAlpha(float alpha) {
		GLES20.glUniform1f(alphaLocation, alpha);
	}
	
	@Override
	public String toString() {
		return "TextureShader#AlphaShader";
	}

}
