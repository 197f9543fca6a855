/*
 * Plays one video stream, or one entry of a JSON playlist, on a SurfaceView, with a
 * MediaController for transport and a blurred thumbnail as the backdrop. onCreate requests audio
 * focus, builds the player and reads the URL either from intent extras or from the "list" array of
 * the "playlist" extra. Playback itself waits for the surface: surfaceCreated calls startPlayback,
 * which sets the data source and prepares asynchronously, and onPrepared then sizes the surface,
 * starts playing and sets prepared, the flag that gates focus handling, rotation and pausing.
 * Moving through a playlist never reuses the player: completion, errors and the next/previous
 * buttons release it, finish this activity and start it again from the same intent with a new
 * "position" extra.
 */
package com.dorvivia.smartshared.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.BitmapDownloadTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviePlayer extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener,SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaController.MediaPlayerControl {
	/**
	 * Created only when audio focus is granted in onCreate, and set to null by releasePlayer, so
	 * later callers check it for null.
	 */
	private MediaPlayer mediaPlayer;
    private MediaController mediaController;
	private String VideoURL;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Last percent reported by onBufferingUpdate, handed to the controller for its secondary
	 * progress.
	 */
	private int bufferPercentage = 0;
    private ProgressBar progressBar;
    private LinearLayout adContainer;
    private AudioManager audioManager;
    private AppHelper appHelper;
    /**
     * screenWidth is read once in onCreate while the screen is locked to portrait; videoWidth and
     * videoHeight come from onPrepared; currentIndex is the playlist position taken from the
     * "position" extra.
     */
    private int screenWidth,videoWidth,videoHeight,playlistSize,currentIndex = 0;
	/**
	 * prepared turns true in onPrepared and is not cleared again; pendingResume is set when the
	 * surface goes away mid-playback, so the next startPlayback resumes instead of loading the
	 * source again.
	 */
	private boolean isPlaylist = false,prepared = false,pendingResume;
    private Resources resources;
    /**
     * The surface's own params, fetched in onPrepared; onConfigurationChanged reuses them and so
     * needs prepared to be true.
     */
    private ViewGroup.LayoutParams layoutParams;
    private Context context;
    private ActionBar actionBar;
    private Window window;
    /**
     * Raw playlist extra, put back unchanged into the intent whenever the activity restarts at
     * another position.
     */
    private String playlistJson;
    private ImageView backgroundImage;
    // Keys of the extras and playlist entries; MusicPlayer reads the audio ones.
    protected String urlKey = "videoUrl", titleKey = "videoTitle", thumbKey = "videoThumb";
    // Blurs a copy of the bitmap with RenderScript using the given radius.
    private Bitmap blurBitmap(Bitmap bitmap, float px) {
        // The output is a new bitmap of the same size, so the source is left as it is;
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25, and applyBackground passes
        // 25.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(this);
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(px);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // A new RenderScript context is created on each call and destroyed here once the result
        // has been copied out.
        rs.destroy();
        return outputBitmap;
    }
    private void setActionBarTitle(String actionBarTitle){
        // A null or empty title leaves the action bar title unchanged.
        if(actionBarTitle != null && !actionBarTitle.isEmpty()){
            actionBar.setTitle(actionBarTitle);
        }
    }
    private void loadThumbnail(String thumbnail){
        // With no thumbnail, the default background applied earlier in onCreate stays; a failed
        // download hands back null and the default is applied again.
        if(thumbnail != null && !thumbnail.isEmpty()){
            new BitmapDownloadTask(context, thumbnail, new BitmapDownloadTask.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap source, String imageUrl) {
                    if(source != null){
                        applyBackground(source);
                    }else {
                        applyBackground(defaultBackground());
                    }
                }
            }).execute();
        }
    }
    /**
     * Runs on every surfaceCreated, so the display is set each time because a recreated surface
     * replaces the destroyed one.
     */
    private void startPlayback(){
        try {
            mediaPlayer.setDisplay(surfaceHolder);
            if(pendingResume){
                mediaPlayer.start();
                pendingResume = false;
            }else {
                mediaPlayer.setDataSource(VideoURL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            showToastAndFinish(resources.getString(R.string.general_error,"Unknow Error"));
        }
    }
    private void releasePlayer() {
        // Can run more than once (back key, completion, focus loss, onDestroy); a second call
        // finds mediaPlayer null and only abandons focus again.
        if (mediaController != null && mediaController.isShowing()){
            mediaController.hide();
        }
        if (mediaPlayer != null) {
            // stop and reset run only on a prepared, playing player; release runs in every case.
            if (prepared && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseAudioFocus();
    }
    private boolean releaseAudioFocus() {
        // True when the system grants the abandon request; releasePlayer ignores the result.
        boolean result = false;
        int res = audioManager.abandonAudioFocus(this);
        if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == res)result = true;
        return result;
    }
    public void applyBackground(Bitmap bitmap){
        Bitmap blurredBitmap = blurBitmap(bitmap, 25f);
        backgroundImage.setImageBitmap(blurredBitmap);
        // The blurred image fades from full to half opacity over one second, and setFillAfter
        // keeps it at half once the fade ends.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        backgroundImage.startAnimation(fadeOutAnimation);
        // Tint the action bar and the system bars with a color taken from the image.
        Palette.from(bitmap).generate(
                new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Black is the fallback when the palette finds no dominant swatch.
                        int color = palette.getDominantColor(ContextCompat.getColor(context, android.R.color.black));
                        int alpha = Color.alpha(color);
                        int red = Color.red(color);
                        int green = Color.green(color);
                        int blue = Color.blue(color);
                        // The system bars get 90 percent of the swatch alpha, e.g. 255 becomes
                        // round(229.5) = 230, while the action bar below keeps the full color.
                        int newAlpha = Math.round(0.9f * alpha);
                        int barColor = Color.argb(newAlpha, red, green, blue);
                        actionBar.setBackgroundDrawable(new ColorDrawable(color));
                        // Status and navigation bar colors can only be set from Lollipop on, so
                        // older versions keep only the action bar tint.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.setStatusBarColor(barColor);
                            window.setNavigationBarColor(barColor);
                        }
                    }
                });
    }
    public void showToastAndFinish(String errorMessage){
        // finish does not return from the caller, so code after a call to this method still runs.
        Toast.makeText(context,errorMessage, Toast.LENGTH_LONG).show();
        finish();
    }
	@Override
	public boolean canPause() {
		// Reported as always true, so the controller shows the pause and both seek buttons.
		return true;
	}
	@Override
	public boolean canSeekBackward() {
		return true;
	}
	@Override
	public boolean canSeekForward() {
		return true;
	}
	@Override
	public int getAudioSessionId() {
		// These delegate straight to mediaPlayer; the controller is bound to them in onPrepared.
		return mediaPlayer.getAudioSessionId();
	}
	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
    public Bitmap defaultBackground() {
        // Decoded from resources again on every call.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_background);
        return defaultBitmap;
    }
    @Override
	public void onAudioFocusChange(int focusChange) {
		// The transient losses act only on a prepared player that is playing; GAIN restores full
		// volume and restarts a paused player.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// The volume lowered on a duckable loss comes back with the focus.
				if (mediaPlayer != null && prepared) mediaPlayer.setVolume(1.0f, 1.0f);
				if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) mediaPlayer.start();
				break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss ends the activity rather than waiting for focus to come back.
                releasePlayer();
                finish();
                break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
				break;
			default:
                break;
		}
	}
    @Override
    public void onBackPressed() {
        // Releasing before finish stops the sound at once instead of when onDestroy runs.
        releasePlayer();
        finish();
    }
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        if(isPlaylist){
            // Example: with playlistSize 3, currentIndex 2 is the last entry and the activity just
            // finishes; at index 1 it moves to 2 and restarts.
            if(playlistSize == currentIndex + 1){
                releasePlayer();
                finish();
            }else {
                currentIndex++;
                releasePlayer();
                // getIntent returns the intent that started this activity; its extras are
                // overwritten and it is reused to launch a fresh instance after this one finishes.
                Intent i = getIntent();
                i.putExtra("playlist",playlistJson);
                i.putExtra("position",currentIndex);
                finish();
                startActivity(i);
            }
        }else {
            releasePlayer();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Video size and layoutParams exist only after onPrepared, so changes before that are
        // ignored.
        if(prepared){
            // Landscape goes fullscreen and fits the video to the screen height; portrait restores the normal layout.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.hide();
                adContainer.setVisibility(View.GONE);
                // Example: a 1280x720 video with screenWidth 1080 gives ratio 1.78, height 1080
                // and width 1920; the portrait width is used as the landscape height.
                float ratio = (float) videoWidth / videoHeight;
                layoutParams.height = screenWidth;
                layoutParams.width = (int) (ratio * screenWidth);
                surfaceView.setLayoutParams(layoutParams);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                actionBar.show();
                adContainer.setVisibility(View.VISIBLE);
                layoutParams.width = screenWidth;
                // Example: the same 1280x720 video gives 720/1280*1080 = 607.5, cut to 607 pixels
                // high at full width.
                layoutParams.height = (int) (((float) videoHeight / videoWidth) * screenWidth);
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_player);
        this.context = this;
        this.resources = getResources();
        this.window = getWindow();
        this.appHelper = new AppHelper(MoviePlayer.this);
		this.surfaceView = (SurfaceView) findViewById(R.id.surfView);
		this.surfaceHolder = surfaceView.getHolder();
		// Registering the callback here means surfaceCreated, and through it startPlayback,
		// follows the setup below.
		this.surfaceHolder.addCallback(this);
        this.screenWidth = appHelper.getScreenWidth();
        // Keeps the screen from sleeping for as long as the window exists.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.actionBar = getSupportActionBar();
        this.backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
        this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Focus comes first; without it no player is built and the activity finishes with a toast.
        int res = audioManager.requestAudioFocus(MoviePlayer.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setOnPreparedListener(MoviePlayer.this);
			this.mediaPlayer.setOnBufferingUpdateListener(MoviePlayer.this);
			this.mediaPlayer.setOnCompletionListener(MoviePlayer.this);
			this.mediaPlayer.setOnErrorListener(MoviePlayer.this);
			this.mediaController = new MediaController(MoviePlayer.this);
            // Portrait is locked until onPrepared unlocks it, so sizing starts from a portrait
            // screenWidth; USER_PORTRAIT needs API 18, older versions get plain portrait.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MoviePlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            } else {
                MoviePlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
			Intent intent = getIntent();
			if (intent != null) {
                this.adContainer = (LinearLayout) findViewById(R.id.adView);
                // The ad helper is a static field of MainActivity and may be null, in which case
                // no banner is added.
                AdHelper adManager = MainActivity.adManager;
				if(adManager != null){
                    adManager.addBanner(adContainer);
                    adManager.initAdSession();
                }
                playlistJson = intent.getStringExtra("playlist");
                if(playlistJson != null){
                    // Defaults to 0; a position outside the array makes getJSONObject throw, which
                    // the catch below turns into a toast and finish.
                    int position = intent.getIntExtra("position",0);
                    try {
                        isPlaylist = true;
                        JSONObject rootObjects = new JSONObject(playlistJson);
                        JSONArray streamsArray = rootObjects.getJSONArray("list");
                        this.playlistSize = streamsArray.length();
                        this.currentIndex = position;
                        JSONObject streamsObject = streamsArray.getJSONObject(position);
                        // getString throws when the key is missing, so the check below mainly
                        // catches an empty URL.
                        VideoURL = streamsObject.getString(urlKey);
                        if (VideoURL != null && !VideoURL.isEmpty()) {
                            // The default backdrop shows at once and is replaced when the
                            // thumbnail download completes.
                            applyBackground(defaultBackground());
                            String videoThumb = streamsObject.getString(thumbKey);
                            setActionBarTitle(streamsObject.getString(titleKey));
                            loadThumbnail(videoThumb);
                        }else {
                            showToastAndFinish(resources.getString(R.string.general_error,urlKey + " null"));
                        }
                        // The first listener serves the next button and the second the previous
                        // one.
                        this.mediaController.setPrevNextListeners(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Next on the last entry, e.g. index 4 of 5, finishes instead of
                                // wrapping round.
                                if(playlistSize == currentIndex+1){
                                    releasePlayer();
                                    finish();
                                }else {
                                    releasePlayer();
                                    currentIndex++;
                                    Intent i = getIntent();
                                    i.putExtra("playlist",playlistJson);
                                    i.putExtra("position",currentIndex);
                                    finish();
                                    startActivity(i);
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Previous on the first entry finishes the activity too.
                                if(currentIndex <= 0){
                                    releasePlayer();
                                    finish();
                                }else {
                                    releasePlayer();
                                    currentIndex--;
                                    Intent i = getIntent();
                                    i.putExtra("playlist",playlistJson);
                                    i.putExtra("position",currentIndex);
                                    finish();
                                    startActivity(i);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        showToastAndFinish(resources.getString(R.string.general_error,e.toString()));
                    }
                }else {
                    // Single-video mode reads the same key names straight from the extras;
                    // getStringExtra returns null for a missing key.
                    VideoURL = intent.getStringExtra(urlKey);
                    if (VideoURL != null && !VideoURL.isEmpty()) {
                        applyBackground(defaultBackground());
                        String videoThumb = intent.getStringExtra(thumbKey);
                        setActionBarTitle(intent.getStringExtra(titleKey));
                        loadThumbnail(videoThumb);
                    }else {
                        showToastAndFinish(resources.getString(R.string.general_error,urlKey + " null"));
                    }
                }
			}else {
                showToastAndFinish(resources.getString(R.string.general_error,"intent null"));
			}
		}else {
            showToastAndFinish(resources.getString(R.string.general_error,"Audio Manager not grated"));
		}
	}
    @Override
    public void onDestroy() {
        // Releases player and focus in case no earlier path did so.
        super.onDestroy();
        releasePlayer();
        finish();
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error is chosen from the extra code, else from the what code. If neither matches,
        // errorMessage stays null. In a playlist, every error except one on the last item skips
        // to the next entry. Returning true marks the error as handled, so onCompletion is not
        // called after it.
        String errorMessage = null;
        if(extra == MediaPlayer.MEDIA_ERROR_IO) {
            errorMessage = resources.getString(R.string.media_error_io);
        }else if(extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            errorMessage = resources.getString(R.string.media_error_malformed);
        }else if(extra == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            errorMessage = resources.getString(R.string.media_error_not_valid_for_progressive_playback);
        }else if(extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            errorMessage = resources.getString(R.string.media_error_server_died);
        }else if(extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            errorMessage = resources.getString(R.string.media_error_timed_out);
        }else if(extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            errorMessage = resources.getString(R.string.media_error_unsupported);
        }else if(extra == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            errorMessage = resources.getString(R.string.media_error_unknown);
        }else if(extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
            errorMessage = resources.getString(R.string.media_error_2147483648);
        }else if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            errorMessage = resources.getString(R.string.media_error_server_died);
        }else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            errorMessage = resources.getString(R.string.media_error_unknown);
        }
        if(isPlaylist){
            if(playlistSize == currentIndex + 1){
                showToastAndFinish(errorMessage);
            }else {
                currentIndex++;
                releasePlayer();
                Intent i = getIntent();
                i.putExtra("playlist",playlistJson);
                i.putExtra("position",currentIndex);
                finish();
                startActivity(i);
            }
        }else {
            // A single video with neither code recognized shows nothing and stays open.
            if(errorMessage != null){
                showToastAndFinish(errorMessage);
            }
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling the back key on key down releases the player at once and consumes the event, so
        // the default back handling does not start.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
	public void onPrepared(MediaPlayer mp) {
        progressBar.setVisibility(View.GONE);
        // Example: 1280x720 on a 1080 wide screen sets the surface to 1080x607.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (((float) videoHeight / videoWidth) * screenWidth);
        surfaceView.setLayoutParams(layoutParams);
		// Binds the controller to this activity's MediaPlayerControl methods and anchors it to the
		// surface.
		this.mediaController.setMediaPlayer(MoviePlayer.this);
		this.mediaController.setAnchorView(surfaceView);
		this.mediaController.setEnabled(true);
		mp.start();
		this.prepared = true;
		// Rotation is unlocked only now, when the video size and layoutParams that
		// onConfigurationChanged needs are known.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Showing the controller is posted to run after the current message, and skipped if the
		// activity is by then finishing or destroyed.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing() && !isDestroyed()){
					mediaController.show();
				}
			}
		});
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch brings the controller back; returning false leaves the event unconsumed.
        if (!mediaController.isShowing() && !isFinishing()) {
            mediaController.show();
        }
        return false;
    }
	@Override
	public void pause() {
		// pause, seekTo and start are called by the controller buttons and act on the player
		// directly.
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Starts loading on the first surface, or resumes after the surface was recreated.
        startPlayback();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback pauses with its surface, and startPlayback resumes it on the next one.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            pendingResume = true;
        }
    }
}
