/**
 * Plays a list of float values as frames by driving an internal Sprite toward one value at a time.
 * setFrames must be called before start, because start indexes frameValues from 0. start also
 * makes this object the sprite's listener and gives each frame duration / frameCount. When the
 * sprite reports event 1 with its flag 3 set, onItemSelected moves to the next frame and offsets
 * the sprite's elapsed time by the remainder measured before that restart. Past the last frame it
 * wraps to frame 0 only if flag 2 is set. tick refuses to step while there are no frames.
 */
public final class FrameAnimation extends Animation implements ItemListener
{
	private Sprite sequencer;
	private int frameCount;
	private int frameIndex;
	private float[] frameValues;

	public FrameAnimation() {
		reset();
	}

	public final void reset() {
		super.reset();
		if (this.sequencer == null) this.sequencer = new Sprite();
		this.sequencer.reset();
		this.frameValues = null;
		this.frameIndex = 0;
		this.frameCount = this.frameIndex;
	}

	public final void onItemSelected(int frameEnd, Animation source)
	{
		if (source != this.sequencer) return;
		switch (frameEnd)
		{
		case 1: 
			if (this.sequencer.flags.isSet(3))
			{
				this.frameIndex += 1;
				float rem = this.sequencer.duration - this.sequencer.elapsed;
				if (this.frameIndex >= this.frameCount)
				{
					// Past the last frame: wrap around only when this animation loops
					if (!this.flags.isSet(2)) break;
					this.frameIndex = 0;
				}
				this.sequencer.animateTo(this.frameValues[this.frameIndex], this.sequencer.duration);
				this.sequencer.elapsed += -rem;
			}
			break;
		}
	}

	public final void advance(float f)
	{
		this.sequencer.advance(f);
		super.advance(f);
	}

	public final void start()
	{
		this.frameIndex = 0;
		this.sequencer.listener = this;
		this.sequencer.animateTo(this.frameValues[this.frameIndex], duration / this.frameCount);
		super.start();
	}

	public final void release()
	{
		super.release();
		this.sequencer.stop();
	}

	public final float getProgress()
	{
		return this.sequencer.currentValue;
	}

	public final void setFrames(float[] values, int count)
	{
		this.frameValues = values;
		this.frameCount = count;
	}

	public final boolean tick(float force)
	{
		if ((this.frameValues == null) || (this.frameCount == 0)) return false;
		return super.step(force);
	}
}
