/*
 * Draws a balance button into an offscreen ARGB bitmap and uses that bitmap as the view's
 * background. initialize sizes the bitmap, draws a loading placeholder, requests the balance, and
 * subscribes to balance-update notifications so that each one triggers a new request. update
 * fetches the balance and currency and draws the text. It then loads a currency icon, either from
 * a bundled drawable or through IconDownloadTask, and redraws when the icon arrives. Fetch errors
 * are retried on a timer, and drawButton lays out the content by splitting rectangles on the UI
 * thread.
 */
package com.ralnevan.ww.android.bank.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.DefaultBankAnalyticsProvider;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.SocialServiceNotifications;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Logger;

import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public final class CoinBalanceButton extends BalanceButton implements View.OnClickListener
{
	/**
	 * Icon bitmap and its source rectangle, set by update or by IconDownloadTask; the icon is
	 * drawn only when both are non-null.
	 */
	Bitmap iconBitmap = null;
	Bitmap bitmap = null;
	Rect iconBounds = null;
	/**
	 * Full button size set by initialize; drawButton reads this field and the bitmap, so
	 * initialize must run before any draw.
	 */
	Rect bounds = null;
	
	Activity activity; 
	Observer balanceObserver = null;
	
	/**
	 * Sizes in a reference layout 148 units wide, which drawButton scales to the actual content
	 * width.
	 */
	final class LayoutMetrics
	{
		final class MetricBox
		{
			public float textSize;
			public float width;
			public float height;
			public RectF padding;
			
			MetricBox()
			{
				this.textSize = 0.0f;
				this.width = 0.0f;
				this.height = 0.0f;
				this.padding = new RectF();
			}
			
			/**
			 * Multiplies every size and padding in place; drawButton calls it once per box after
			 * setting the reference values.
			 */
			public final void scale(final float scale)
			{
				this.textSize *= scale;
				this.width *= scale;
				this.height *= scale;
				this.padding.top *= scale;
				this.padding.left *= scale;
				this.padding.bottom *= scale;
				this.padding.right *= scale;
			}
		};
		
		public int strokeWidth;
		
		public MetricBox titleBox = new MetricBox();
		public MetricBox balanceBox = new MetricBox();
		public MetricBox iconBox = new MetricBox();
		public MetricBox currencyBox = new MetricBox();
		public float cornerRadius;
	}

	public CoinBalanceButton(final Activity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public void initialize(final int width, final int height)
	{
		Logger.verbose("USBalanceButton", "init");

		// The minimums of 100 by 50 keep the bitmap from being empty or tiny; initialize(60, 200)
		// gives a 100 by 200 button.
		final int w = Math.max(width, 100);
		final int h = Math.max(height, 50);

		this.bounds = new Rect(0, 0, w, h);

		setFrame(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
		this.setAlpha(229);
		
		// The bitmap matches bounds, and every drawButton call repaints into this same bitmap.
		this.bitmap = Bitmap.createBitmap(this.bounds.width(), this.bounds.height(), Bitmap.Config.ARGB_8888);
		
		// Draw a placeholder first, then request the balance.
		drawButton(null, null);
		update();
		
		
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.setOnClickListener(this);
        // Removing the previous observer first means a repeated initialize still leaves a single
        // subscription.
        SocialServiceNotifications.BalanceUpdate.removeObserver(balanceObserver);
        balanceObserver = SocialServiceNotifications.BalanceUpdate.addObserver(new NotificationCenter.INotificationCenterCallback()
        {
            @Override
            public void onNotificationReceived(final Notification n)
            {
            	if (n instanceof SocialServiceNotifications.BalanceUpdate)
            	{
            		update();
            	}
            }
        });
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unsubscribes so balance updates stop reaching a button that is no longer in a window.
		SocialServiceNotifications.BalanceUpdate.removeObserver(balanceObserver);
	}

	@Override
	public void update()
	{
		Balance.getBalance(new Balance.BalanceCallback()
		{
			@Override
			public void onBalance(final int balance, final String currencyName, final String currencyIconURL)
			{
				// Draws the text right away, before the icon is ready; the icon branches below
				// redraw once it is available.
				drawButton(Integer.toString(balance), currencyName);
				Logger.debug("USBalanceButton", "getBalance is successed! balance=" + balance + ", currency=" + currencyName + ", currencyIconURL=" + currencyIconURL);
				
				// One currency name uses a bundled drawable that is decoded synchronously; any
				// other currency downloads its icon from the given URL in the background.
				if (currencyName.equals("MobaCoin"))
				{
					final BitmapFactory.Options options = new BitmapFactory.Options();
					iconBitmap = BitmapFactory.decodeResource(getContext().getResources(), RalnevanResource.getDrawableId("ralnevan_coin_white"), options);
					iconBounds = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
					drawButton(Integer.toString(balance), currencyName);
				}
				else
				{
					new IconDownloadTask(CoinBalanceButton.this, currencyIconURL, balance, currencyName).execute();
				}
			}

			@Override
			public void onError(final com.ralnevan.global.android.lang.Error error)
			{
				Logger.error("USBalanceButton", "getBalance error:" + error.toString());
				
				if (!activity.isFinishing())
				{
					final long retryTime;
					// Error code 429 waits 30 seconds before the retry and any other error waits 5
					// seconds; no retry is scheduled once the activity is finishing.
					if (error.getCode() == 429)
					{
						retryTime = 30000L;
					}
					else
					{
						retryTime = 5000L;
					}
                    // Each retry gets a new Timer whose task calls update once and then cancels
                    // the timer, which ends its thread.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the timer thread; drawButton moves the drawing onto the UI
                            // thread.
                            update();
                            t.cancel();
                        }
                    }, retryTime);
				}
			}
		});
	}
	
	@Override
	public Bitmap getImage()
	{
		return this.bitmap;
	}

	void drawButton(final String balance, final String currencyName)
	{
		Logger.debug("USBalanceButton", "draw button");
		this.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			    final Canvas canvas = new Canvas(CoinBalanceButton.this.bitmap);
			    final LayoutMetrics lm = new LayoutMetrics();
			    lm.titleBox.width = 85.0f;
			    lm.titleBox.height = 40.0f;
			    lm.titleBox.padding.left = 5.0f;
			    lm.titleBox.padding.bottom = 2.0f;
			    lm.titleBox.padding.right = 3.0f;
			    lm.titleBox.padding.top = 3.0f;
			    
			    lm.balanceBox.width = 42.0f;
			    lm.balanceBox.height = 42.0f;
			    lm.balanceBox.padding.top = 3.0f;
			    lm.balanceBox.padding.right = 5.0f;
			    lm.balanceBox.padding.bottom = 1.0f;
			    lm.iconBox.height = 15.0f;
			    lm.iconBox.padding.bottom = 3.0f;
			    lm.iconBox.textSize = 14.0f;
			    lm.currencyBox.textSize = 14.0f;
			    lm.cornerRadius = 6.0f;
			    lm.strokeWidth = 2;

			    /* Compute the overall bounds */
			    final Rect bounds = CoinBalanceButton.this.bounds;
			    int height = bounds.height();
			    int width = bounds.width();
			    
			    // Fits a centred 3:1 content box inside bounds. For 300 by 150, 450 > 300, so
			    // height becomes 100 and the box is 300 by 100 with top 25. For 600 by 100, width
			    // becomes 300 and left is 150.
			    if(height * 3 > width)
			    {
			        height = width / 3;
			    }
			    else
			    {
			        width = height * 3;
			    }
			    
			    final Rect contentBounds = new Rect();
			    contentBounds.top = (bounds.height() - height) / 2;
			    contentBounds.left = (bounds.width() - width) / 2;
			    contentBounds.bottom = contentBounds.top + height;
			    contentBounds.right = contentBounds.left + width;
			    
			    /* Scale */
			    
			    final float scale = ((float) contentBounds.width()) / 148.0f;
			    // The scale maps the 148-unit reference width to the content width; with a content
			    // width of 296 the scale is 2, so the title box becomes 170 wide.
			    lm.titleBox.scale(scale);
			    lm.balanceBox.scale(scale);
			    lm.iconBox.scale(scale);
			    lm.currencyBox.scale(scale);
			    lm.cornerRadius *= scale;
			    // strokeWidth is an int, so *= truncates: 2 times 1.5 gives 3, but 2 times 1.4
			    // gives 2.
			    lm.strokeWidth *= scale;
			    
    
			    // The left part is title padding plus width plus right padding, 93 reference
			    // units; the remaining 55 units on the right hold the icon.
			    Rect[] hSplit = splitHorizontal(contentBounds, (int) Math.floor(lm.titleBox.padding.left + lm.titleBox.width + lm.titleBox.padding.right));
			    final Rect rightRect = hSplit[1];
			    Rect left = hSplit[0];
			    // The following splits trim padding off the left part until titleRect is the title
			    // area inside its left and top padding.
			    hSplit = splitHorizontal(left, (int) Math.floor(lm.titleBox.padding.left + lm.titleBox.width));
			    left = hSplit[0]; // ignore the right rect
			    hSplit = splitVertical(left, (int) Math.floor(lm.titleBox.padding.top + lm.titleBox.height));
			    left = hSplit[0]; // ignore the bottom rect
			    hSplit = splitHorizontal(left, (int) Math.floor(lm.titleBox.padding.left));
			    // ignore the left rect
			    final Rect titleTopRect = hSplit[1];
			    hSplit = splitVertical(titleTopRect, (int) Math.floor(lm.titleBox.padding.top));
			    // ignore the top rect
			    final Rect titleRect = hSplit[1];
			    // The right side
			    hSplit = splitHorizontal(rightRect, (int) Math.floor(lm.balanceBox.width));
			    // The icon column is balanceBox.width wide, at the left edge of the right part.
			    final Rect balanceBoxRect = hSplit[0];
			    // The height is top padding plus the box width, so once the padding is removed the
			    // icon area comes out square, apart from rounding.
			    hSplit = splitVertical(balanceBoxRect, (int) Math.floor(lm.balanceBox.padding.top + lm.balanceBox.width));
			    // ignore the bottom rect
			    final Rect balanceTopRect = hSplit[0]; 
			    hSplit = splitVertical(balanceTopRect, (int) Math.floor(lm.balanceBox.padding.top));
			    // ignore the top rect
			    final Rect iconRect = hSplit[1];
			    // Final split of the title rect
			    hSplit = splitVertical(titleRect, (int) Math.floor(lm.iconBox.height + lm.iconBox.padding.bottom));
			    // The title area stacks the currency line, iconBox.height tall, above the balance
			    // line, which takes the rest below a gap of iconBox bottom padding.
			    final Rect balanceRect = hSplit[1];
			    // final split, ignore the bottom rect
			    hSplit = splitVertical(hSplit[0], (int) Math.floor(lm.iconBox.height));
			    final Rect currencyRect = hSplit[0];			    
    
    			makePaint(0xFF000000);
    			makePaint(0xFFFF0000);
    			makePaint(0xFF0000FF);
    			makePaint(0xFFFF6600);
    			makePaint(0xFFFFCC00);

			    final float cornerRadius = lm.cornerRadius;
			    final int strokeWidth = lm.strokeWidth;
			    
			    // Erase background
			    canvas.drawARGB(0, 0, 0, 0);
				// Draw rounded rect
                final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF2359AF, 0xFF1D3760});
                gradientDrawable.setCornerRadius(cornerRadius);
                gradientDrawable.setStroke(strokeWidth, 0xFF000A15);
                // The gradient uses the full bounds rather than contentBounds, so the rounded
                // background fills the whole bitmap while the content stays in the centred 3:1
                // box.
                gradientDrawable.setBounds(bounds);
                gradientDrawable.setAlpha(255);
                gradientDrawable.draw(canvas);
                
                // The whole source image is scaled into iconRect, whatever its own size.
                if (CoinBalanceButton.this.iconBitmap != null && CoinBalanceButton.this.iconBounds != null)
	            {
	                final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	                canvas.drawBitmap(CoinBalanceButton.this.iconBitmap, CoinBalanceButton.this.iconBounds, iconRect, p);
	            }
	            
	            // Draw currency text 
	            final int currencyTextSize = (int)lm.iconBox.textSize;
	            
	            // The currency text is skipped when the name is null or empty, as it is in the
	            // first placeholder draw.
	            if(currencyName != null && !currencyName.equals(""))
	            {
	                final Paint currencyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	                currencyTextPaint.setColor(0xFFFFFFFF);
	                // The currency text size comes from iconBox.textSize, 14 reference units
	                // scaled and cast to int.
	                currencyTextPaint.setTextSize(currencyTextSize);
	                currencyTextPaint.setTypeface(Typeface.create("DroidSansJapanese",Typeface.NORMAL));
	                
	                Paint.FontMetricsInt currencyMetrics = currencyTextPaint.getFontMetricsInt();
	                
	                // The baseline sits FontMetrics.bottom above the rect's bottom, so descenders
	                // stay inside currencyRect.
	                canvas.drawText(currencyName, currencyRect.left, currencyRect.bottom - currencyMetrics.bottom, currencyTextPaint);
	            }
	
	            // Draw balance text
	            final int balanceTextSize = (int)lm.currencyBox.textSize;
			    String balanceText = balance;
			    // A null or empty balance shows a localized loading string, looked up by resource
			    // name.
			    if (balance == null || balance.equals(""))
			    {
			        balanceText = activity.getString(RalnevanResource.getResourceId("ralnevan_loading_experience"));
			    }

	            final Paint balanceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	            balanceTextPaint.setColor(0xFFF7DA10);
	            // The balance text size comes from currencyBox.textSize, also 14 reference units
	            // scaled and truncated.
	            balanceTextPaint.setTextSize(balanceTextSize);
	            balanceTextPaint.setTypeface(Typeface.create("DroidSans-Bold",Typeface.BOLD));
	            
	            Paint.FontMetricsInt balanceMetrics = balanceTextPaint.getFontMetricsInt();
	            
	            // The metrics top is negative, above the baseline, so subtracting it lowers the
	            // baseline until the tallest glyphs start at balanceRect.top.
	            canvas.drawText(balanceText, balanceRect.left, balanceRect.top - balanceMetrics.top, balanceTextPaint); 

	            // Wraps the bitmap in a new drawable on every draw so the view shows the updated
	            // pixels.
	            CoinBalanceButton.this.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), CoinBalanceButton.this.bitmap));
			}
		});
	}
	
    /**
     * right is a width measured from r.left, not an absolute coordinate.
     */
    private static void setRightFromLeft(final Rect r, final int right)
    {
        r.right = r.left + right;
    }

    private static void extendRight(final Rect r, final int width)
    {
        r.right += width;
    }

    /**
     * bottom is a height measured from r.top, not an absolute coordinate.
     */
    private static void setBottomFromTop(final Rect r, final int bottom)
    {
        r.bottom = r.top + bottom;
    }

    private static void extendBottom(final Rect r, final int height)
    {
        r.bottom += height;
    }

	
	// Splits r at the given width; the first rect returned has that width.
	// A negative width places that rect at the right edge instead.
	private static Rect[] splitHorizontal(final Rect r, final int left)
    {
        final Rect leftRect = new Rect(r);
        final Rect rightRect = new Rect(r);
        // With r spanning x 0 to 100, left 30 gives 0..30 and 30..100, while left -30 gives
        // 70..100 first and 0..70 second.
        if (left < 0)
        {
            setRightFromLeft(leftRect, -left);
            extendRight(rightRect, left);
            leftRect.offset(rightRect.width(), 0);
        }
        else
        {
            setRightFromLeft(leftRect, left);
            rightRect.offset(left, 0);
            extendRight(rightRect, -left);
        }
        return new Rect[]{leftRect, rightRect};
    }

    // Splits r at the given height; the first rect returned has that height.
    // A negative height places that rect at the bottom edge instead.
    private static Rect[] splitVertical(final Rect r, final int top)
    {
        final Rect topRect = new Rect(r);
        final Rect bottomRect = new Rect(r);
        // The same scheme applied vertically: for r spanning y 0 to 60, top 20 gives 0..20 and
        // 20..60.
        if (top < 0)
        {
            setBottomFromTop(topRect, -top);
            extendBottom(bottomRect, top);
            topRect.offset(0, bottomRect.height());
        }
        else
        {
            setBottomFromTop(topRect, top);
            bottomRect.offset(0, top);
            extendBottom(bottomRect, -top);
        }
        return new Rect[]{topRect, bottomRect};
    }
    
    private static void makePaint(final int color)
    {
        final Paint result = new Paint();
        result.setColor(color);
        result.setAlpha(51);
    }

    @Override
    public void onClick(final View v)
	{
        // Each click creates an analytics manager, starts a visit and reports the click, all
        // before the bank dialog opens.
        final IBankAnalyticsManager bankAnalyticsManager = DefaultBankAnalyticsProvider.getInstance().createAnalyticsManager(true);
        bankAnalyticsManager.startVisit();
        bankAnalyticsManager.reportBankBalanceButtonClick();
        Service.openBankDialog(this.activity);
	}
}
