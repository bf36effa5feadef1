/*
 * Hosts an AndroidOpenGLView inside a FrameLayout and forwards every frame to it. With
 * Scale.Contain the view starts at zero size. Whenever the container or frame size changes, it is
 * resized and offset to the rectangle from Scale.getScaledFrame, with the layout change run on the
 * UI thread and waited for. Other scales make the view fill the container. runOnUIThread runs a
 * task on the main looper, optionally blocks until it finishes, and then rethrows what it threw.
 */
package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Locale;

public class AndroidOpenGLRenderer
{
  private AndroidOpenGLView _glView;
  private FrameLayout _glViewContainer;
  private RenderEvent delegate;
  private Scale _scale;

  public AndroidOpenGLRenderer(Context context, Scale scale)
  {
    _scale = scale;
    _glView = new AndroidOpenGLView(context.getApplicationContext(), scale);
    _glViewContainer = new FrameLayout(context.getApplicationContext());
    // In contain mode the view stays 0x0 until the first render with known sizes lays it out.
    _glViewContainer.addView(_glView, scale == Scale.Contain ? new FrameLayout.LayoutParams(0,0) : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  public void initialize(RenderEvent delegate)
  {
    this.delegate = delegate;
  }

  public void destroy()
  {
  }

  /**
   * Sizes last applied, cached so the layout is recomputed only on change; zeros mean none applied
   * yet.
   */
  int lastContainerWidth = 0;
  int lastContainerHeight = 0;
  int lastFrameWidth = 0;
  int lastFrameHeight = 0;

  public void render(Buffer frame)
  {
    if(_scale == Scale.Contain)
    {
      int containerWidth = _glViewContainer.getWidth();
      int containerHeight = _glViewContainer.getHeight();
      int frameWidth = frame.getWidth();
      int frameHeight = frame.getHeight();

      // Skipped while any size is 0, such as before the container is first laid out, so the later
      // render that sees real sizes still differs from the cache.
      if(containerWidth > 0
      && containerHeight > 0
      && frameWidth > 0
      && frameHeight > 0
      &&  (  containerWidth   != lastContainerWidth
          || containerHeight  != lastContainerHeight
          || frameWidth       != lastFrameWidth
          || frameHeight      != lastFrameHeight))
      {
        lastContainerWidth = containerWidth;
        lastContainerHeight = containerHeight;
        lastFrameWidth = frameWidth;
        lastFrameHeight = frameHeight;

        Rect r = Scale.getScaledFrame(_scale, containerWidth, containerHeight, frameWidth, frameHeight);
        // A copy is changed here, so the view's own parameters change only on the UI thread.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams)_glView.getLayoutParams());
        lp.width = r.width();
        lp.height = r.height();
        lp.leftMargin = r.left;
        lp.topMargin = r.top;

        try
        {
          runOnUIThread(true, new Runnable()
          {
            @Override public void run()
            {
              _glView.setLayoutParams(lp);
            }
          });
        }
        catch(Exception ex)
        {
          delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not update OpenGL layout parameters. %s", ex.getMessage()));
        }
      }
    }
    // The frame is drawn even when the layout update failed.
    _glView.render(frame);
  }

  public Object getControl()
  {      
    return _glViewContainer;
  }
  
  /**
   * Lets the caller read an exception caught while the task ran on the UI thread.
   */
  interface RunnableWithException extends Runnable
  {
    Exception getException();
  }

  /**
   * On the main thread the task runs inline. Otherwise it is posted to the main looper, and with
   * forceSync the caller blocks until it has run. Exceptions are rethrown only when the task ran
   * synchronously; failures of tasks left to run later are dropped.
   */
  public static void runOnUIThread(boolean forceSync, final Runnable runnable) throws Exception
  {
    final Object block = new Object();
    final RunnableWithException wrapper = new RunnableWithException()
    {
      private Exception exception;

      public Exception getException()
      {
        return exception;
      }

      public void run()
      {
        try
        {
          runnable.run();
        }
        catch(Exception ex)
        {
          exception = ex;
        }
        if(forceSync)
        {
          synchronized(block)
          {
            block.notify();
          }
        }
      }
    };
    boolean ranSync = forceSync;
    Looper mainLooper = Looper.getMainLooper();
    if(mainLooper.getThread() == Thread.currentThread())
    {
      wrapper.run();
      ranSync = true;
    }
    else
    {
      // The lock is held while posting, and the task must take it to notify. So the notify cannot
      // come before wait, which releases the lock.
      synchronized(block)
      {
        Handler handler = new Handler(mainLooper);
        handler.post(wrapper);
        if(forceSync)
        {
          try
          {
            block.wait();
          }
          catch(Exception ex)
          {
            // The task may not have run, so the caller hears of it, and the thread stays interrupted.
            Thread.currentThread().interrupt();
            throw ex;
          }
        }
      }
    }
    if(ranSync)
    {
      Exception exception = wrapper.getException();
      if(exception != null)
        throw exception;
    }
  }
}
