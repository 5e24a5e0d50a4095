/*
 * Stores vertex floats in pooled fixed-size blocks linked into a chain. A writer appends through
 * the static write pointer, and a run that does not fit spills whole into a newly acquired block.
 * A reader later walks the same chain through the read pointer and gets the buffer positioned at
 * each run. Call startWritingVertexBuffer before pushing and startReadingVertexBuffer before
 * popping, and read runs in the order they were written, since runs never span blocks.
 */
package com.go.gl.graphics;

import com.go.gl.util.IBufferFactory;
import com.go.gl.util.Pool;
import com.go.gl.util.Poolable;
import com.go.gl.util.PoolableManager;
import com.go.gl.util.Pools;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class VertexBufferBlock implements Poolable<VertexBufferBlock> {
	
	/**
	 * Current blocks of the write and read walks; push and pop move them along the chain.
	 */
	private static volatile VertexBufferBlock writeBlock;
	private static volatile VertexBufferBlock readBlock;
	
	private VertexBufferBlock nextBlock;
	private FloatBuffer buffer;
	private int capacity;
	private int writeCount;
	private int readCount;
	
	public VertexBufferBlock(){
		// Counted in floats, so one block holds 327680 bytes.
		capacity = 81920;
		buffer = IBufferFactory.newFloatBuffer( capacity );
	}
	
	public static VertexBufferBlock startWritingVertexBuffer( VertexBufferBlock block ){
		block.reset();
		writeBlock = block;
		return block;
	}
	
	public static VertexBufferBlock startReadingVertexBuffer( VertexBufferBlock block ){
		block.readCount = 0;
		readBlock = block;
		return block;
	}
	
	public static void pushVertexData( float[] data, int offset, int length ){
		if( length > 0 ){
			// put returns the block that actually took the data, so the write pointer follows a
			// spill into the chain.
			writeBlock = writeBlock.put(data, offset, length);
		}
	}

	public static FloatBuffer popVertexData( int length ){
		if( length > 0 ){
			readBlock = readBlock.get( length );
		}
		// The position marks the start of the requested run, but the limit is not narrowed to it.
		return readBlock.buffer;
	}
	
	public static void popVertexData( float[] data, int offset, int length ){
		if( length > 0 ){
			FloatBuffer buf = popVertexData( length );
			// copy out without moving the buffer's read position
			int position = buf.position();
			buf.get(data, offset, length);
			buf.position(position);
		}
	}
	
	public static int getBlockCapacity(){
		return 81920;
	}

	@Override
	public void setNextPoolable(VertexBufferBlock next) {
		this.nextBlock = next;
	}

	@Override
	public VertexBufferBlock getNextPoolable() {
		return nextBlock;
	}
	
	/**
	 * Keeps this block but gives every chained block back to the pool.
	 */
	public void reset(){
		buffer.position(0);
		writeCount = 0;
		readCount = 0;
		if( nextBlock != null ){
			nextBlock.releaseChain();
			nextBlock = null;
		}
	}
	
	// returns this block and every block chained after it to the pool
	void releaseChain(){
		VertexBufferBlock block = this;
		while( block != null ){
			// next is read before release because the pool links blocks through this same field.
			VertexBufferBlock next = block.nextBlock;
			blockPool.release(block);
			block = next;
		}
	}
	
	// writes into this block, or into a newly chained block when full; returns the block written to
	public VertexBufferBlock put( float[] data, int offset, int length ){
		VertexBufferBlock writeBlock = this;
		// For example, offset 4 with length 8 against a 10-float array throws.
		if( offset < 0 || length <= 0 || offset + length > data.length ){
			throw new IndexOutOfBoundsException();
		}
		if( length > capacity ){
			throw new RuntimeException("Too many vertex, out of block's capacity("+capacity+")");
		}else if( writeCount + length > capacity ){
			// Spilling is only allowed from the last block of the chain.
			if( nextBlock != null ){
				throw new RuntimeException();
			}
			nextBlock = blockPool.acquire();
			if( nextBlock.writeCount != 0 || nextBlock.readCount != 0 ){
				throw new RuntimeException();
			}
			writeBlock = nextBlock.put(data, offset, length);
		}else{
			buffer.put(data, offset, length);
			writeCount += length;
		}
		return writeBlock;
	}
	
	// positions the buffer for reading, moving on to the chained block once this one is exhausted; returns the block read from
	public VertexBufferBlock get( int length ){
		VertexBufferBlock readBlock = this;
		if( length <= 0 ){
			throw new IndexOutOfBoundsException();
		}else if( readCount == writeCount ){
			if( nextBlock == null ){
				throw new IndexOutOfBoundsException("block=" + this + " wc=" + writeCount + " rc=" + readCount + " c=" + length);
			}else{
				nextBlock.readCount = 0;
				readBlock = nextBlock.get(length);
			}
		}else{
			// Reading 12 and then 6 sets positions 0 and 12 and leaves readCount at 18.
			buffer.position(readCount);
			readCount += length;
			if( readCount > writeCount ){
				throw new IndexOutOfBoundsException("block=" + this + " wc=" + writeCount + " rc=" + readCount + " c=" + length);
			}
		}
		return readBlock;
	}
	
	static final Pool<VertexBufferBlock> blockPool = Pools.finitePool( new PoolableManager(){

		@Override
		public Poolable newInstance() {
			return createBlock();
		}

		@Override
		public void onAcquired(Poolable element) {
			prepareBlock((VertexBufferBlock)element);
		}

		@Override
		public void onReleased(Poolable element) {
			clearBlock((VertexBufferBlock)element);
		}
		
		public VertexBufferBlock createBlock(){
			return new VertexBufferBlock();
		}
		
		public void prepareBlock(VertexBufferBlock block){
			
		}
		
		// Clears the counters on release, which is why prepareBlock has nothing to do on acquire.
		public void clearBlock( VertexBufferBlock block ){
			block.buffer.position(0);
			block.writeCount = 0;
			block.readCount = 0;
		}
		
	}, 32);

}
