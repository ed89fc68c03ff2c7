/*
 * Keeps score and time for a match of four 720-second quarters, with one PointUnit view per team.
 * The first press of the pause button starts a one-second Timer, whose matchTimerTask bumps the
 * counters under the activity's lock and posts message 1 to the handler. The handler redraws the
 * clocks and pauses the match at each quarter break. Later presses toggle pause, the options menu
 * resets the match or opens other screens, and a dialog sets the team names. Pressing back twice
 * within two seconds saves a record through the shared DataBaseSI, if both teams are named and
 * have scored, and then exits.
 */
package bupt.tobbi.scoreit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bupt.tobbi.scoreit.R;
import bupt.tobbi.scoreit.utils.DataBaseSI;
import bupt.tobbi.scoreit.utils.PointUnit;
import bupt.tobbi.scoreit.utils.ScoreItShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import launcher.SdkLauncher;

public class MainActivity extends Activity {
	private static boolean dataSaved   = false;
	
	/**
	 * isExit is true for two seconds after a first back press, and a second press in that window
	 * exits the app.
	 */
	private static Boolean isExit      = false;
	private static Boolean hasTask     = false;
	
	private Vibrator vibrator;
	private Button btnPause                  ;
	private Button btnEditTeams              ;
	private TextView tvQuarterRemain	     ;
	private TextView tvTotalTimeCost	     ;
	private TextView tvQuarterHint           ;
	private TextView tvPauseTimeHint         ;
	private TextView tvNameA                 ;
	private TextView tvNameB                 ;
	private EditText dlgEditNameA            ;
	private EditText dlgEditNameB            ;
	private Button   btnDlgOk                ;                        
	private LinearLayout linearScoreDisplay  ;
	
	private SoundPool   soundPool;//声音池
	private HashMap<Integer, Integer> hashMapForSP;//建立一个哈希映射用于存放声音
	/**
	 * Stream id from the last play call; SoundPool returns 0 when it could not play.
	 */
	private int curStreamId;
	

	/* Add a pointUnit to be a field, for convenience */
	private PointUnit ptsUnitOfTeamA;
	private PointUnit ptsUnitOfTeamB;
	
	private String nameOfTeamA = "";
	private String nameOfTeamB = "";
	
	/**
	 * All of these count seconds except quarterCount, which is the 1-based quarter last shown by
	 * the handler and is 0 before the first tick. Both the timer thread and the main thread write
	 * them, which is why they change under the lock.
	 */
	private Integer totalTimeCost = 0;
	private Integer solidTimeCost = 0;
	private Integer quarterCount  = 0;
	private Integer lastPauseTime = 0;

	/**
	 * A cancelled Timer cannot take new tasks, so resetMatch replaces this one instead of reusing
	 * it.
	 */
	private Timer timer    = new Timer();

	/**
	 * matchPaused starts true so that the first press of the pause button flips it to false and
	 * the match runs at once. matchOn records whether the timer has been started.
	 */
	private boolean matchPaused   = true;
	private boolean matchOn       = false;

	private AlertDialog dlgEdit; 
	/**
	 * Length in seconds of each finished pause, appended on resume; the first start press adds
	 * "0".
	 */
	private Vector<String > pauseTrail = new Vector<String>();

	/**
	 * Static and public so that other screens can reach the database opened in onCreate.
	 */
	public static DataBaseSI siDB;
	

	private void initSoundPool(){
		// Up to three sounds can play at once, on the music stream.
		soundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,0);//最大并发数，流音乐
		hashMapForSP = new HashMap<Integer, Integer>();
		// Key 1 maps to the loaded ding sample, and every call to playRingTone passes that key.
		hashMapForSP.put(1, soundPool.load(this.getApplicationContext(), R.raw.ding, 1));
	}
	
    private void playRingTone(int sound, int loop) {
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	float curVolume      = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	float maxVolume      = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Plays at the user's music volume as a fraction: 7 of 15 gives about 0.47 on both
    	// channels.
    	float cur            = curVolume/maxVolume;
    	// With loop set to 2, as at the end of the match, the sample plays three times in all.
    	curStreamId = soundPool.play(hashMapForSP.get(sound), cur, cur, 1, loop, 1);//第一个参数为声音的id;第二三个参数为左右的音量;第四个参数为优先级;第五个参数为是否循环,0不循环，-1无限循环；第六个参数为速度,1为正常

    	System.out.println(curStreamId);
    }
    

	/**
	 * Puts the screen back to its state before the first start: scores at zero, counters cleared,
	 * names dropped and the button reading start. The next press then schedules a fresh task on
	 * the new timer.
	 */
	private void resetMatch(){
		ptsUnitOfTeamA.resetWidget(0);
		ptsUnitOfTeamB.resetWidget(0);
		

		// Uses the same lock as matchTimerTask, which may be in the middle of a tick on the timer
		// thread.
		synchronized(this) {
			totalTimeCost = 0;
			solidTimeCost = 0;
			quarterCount  = 0;
			lastPauseTime = 0;
		}

		pauseTrail.clear();
		
		matchPaused   = true;
		matchOn       = false;

		// purge drops the cancelled tasks, and the old timer is then replaced because it cannot be
		// scheduled again.
		timer.cancel();
		timer.purge();
		
		timer = new Timer();
		
		btnPause.setText(R.string.main_view_btn_start);
		tvQuarterRemain.setText(R.string.time_cost_whole_ori);
		tvTotalTimeCost.setText(R.string.time_cost_whole_ori);
		tvQuarterHint.setText(R.string.time_left_cur_quarter);
		tvNameA.setText(R.string.main_view_edit_hint_part_a);
		tvNameB.setText(R.string.main_view_edit_hint_part_b);	
		nameOfTeamA = "";
		nameOfTeamB = "";
		
		tvPauseTimeHint.setText("");
		tvPauseTimeHint.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Formats seconds as mm:ss with two-digit padding, so 65 gives 01:05 and 660 gives 11:00. Zero
	 * or negative input gives 00:00, and minutes past 99 keep all their digits.
	 */
	private String seconds2FormtTime(int secds, int type){
		Integer mins = 0;
		Integer secd = 0;
		if(secds>0) {
			mins = secds/60;
			secd = secds-(mins*60);
		}
		String str_min =  mins.toString();
		String str_secd = secd.toString();	

		if(mins<10) {
			str_min = "0"+str_min;
		}
		
		if(secd<10){
			str_secd = "0"+str_secd;
		}
		
		return str_min+":"+str_secd;
	}
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLauncher.launch(this);
        setContentView(R.layout.activity_main);
  
        // Fills the shared display fields in ScoreItShare before the views are built.
        getDisplayParam();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); //Vibrator
		initSoundPool();                                          //SoundPool
		
		
        btnPause     = (Button) findViewById( R.id.btn_pause_resume );
        btnEditTeams = (Button) findViewById( R.id.btn_edit_teams    );
        
        tvQuarterRemain= (TextView) findViewById( R.id.textView_dis_cur_quater   );
        tvTotalTimeCost= (TextView) findViewById( R.id.textView_dis_cost_time   );
        tvQuarterHint  = (TextView) findViewById( R.id.textView_hint_cur_quarter );   
        tvPauseTimeHint= (TextView) findViewById(R.id.textView_pause_time_hint);
        
        tvNameA        = (TextView) findViewById(R.id.textViewTeamA);
        tvNameB        = (TextView) findViewById(R.id.textViewTeamB);
        
        // The pause-length hint is visible only while the match is paused.
        tvPauseTimeHint.setVisibility(View.INVISIBLE);
        
        btnPause.setOnClickListener(btnPauseListner);
        btnEditTeams.setOnClickListener(btnEditListner);
                                  
        
        linearScoreDisplay = (LinearLayout)findViewById( R.id.LinearLayout_score );      
        
        // ----- create 2 points unit ----- 
        ptsUnitOfTeamA = new PointUnit(getBaseContext());
        ptsUnitOfTeamB = new PointUnit(getBaseContext());
        
        // Team A's unit is added first, so it comes before team B's in the score layout.
        linearScoreDisplay.addView(ptsUnitOfTeamA);
        linearScoreDisplay.addView(ptsUnitOfTeamB);
        
        // ---- Create database used to save records on exit ---
        siDB = new DataBaseSI(getBaseContext(),"",null,1);
    }        

    @Override
    protected void onDestroy() {
    	// The match clock and the sounds belong to this screen; a new one builds its own.
    	timer.cancel();
    	soundPool.release();
    	super.onDestroy();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    
    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return true; 
    }
    
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Reset works at any time, even mid-match. The other two items open separate screens and
    	// leave the clock ticking.
    	if(item.getItemId() == R.id.menu_reset) {
    		resetMatch();
    	}else if(item.getItemId() == R.id.menu_record) {
    		startActivity(new Intent(this, ActivityRecord.class));
    	}else if(item.getItemId() == R.id.menu_about) {
    		startActivity(new Intent(this, ActivityAbout.class));
    	}
    	
    	return true; 
    }

    
    
    /**
     * --------------------------- Some listeners List --------------------
     */
	private Handler handler = new Handler(){

		// Runs on the main thread, so it can update the views that the timer thread must not
		// touch.
		public void handleMessage(Message msg){
			switch(msg.what){
			
			case 1:
				// The quarter follows from running time alone: 1500 running seconds give
				// 1500/720+1 = 3. The block runs only when that number changes, so once per
				// quarter.
				if( quarterCount != ((solidTimeCost/720)+1) ){				
					
					quarterCount = (solidTimeCost/720)+1;
					/* Now it is time to for next quarter. Do not start it after pause. Pause instead */
					if((quarterCount !=1) && (quarterCount !=5)){
						// performClick goes through the pause listener, which keeps the flag and
						// the button text in step. The match is running at this point, so the
						// click pauses it.
						btnPause.performClick(); // Pause				
						vibrator.vibrate(100);
						playRingTone(1,0);

						
						/* End of a quarter: inform the user by ring, vibration and toast */
						Toast.makeText(getApplicationContext(), "第"+(quarterCount - 1)+ "节比赛结束！", Toast.LENGTH_SHORT).show();
					}
					
					/* The match is complete: inform the user. */
					if(quarterCount == 5) {
						// Four quarters are over (2880 running seconds), so ticking stops. The
						// break also skips the clock updates below.
						timer.cancel();
						vibrator.vibrate(500);

						playRingTone(1,2);
						Toast.makeText(getApplicationContext(), "整场比赛结束！", Toast.LENGTH_SHORT).show();
						break;
					}else {
						// Shows the quarter as, for example, 第02节：, with the leading 0 as fixed
						// text.
						tvQuarterHint.setText("第0"+quarterCount.toString()+"节：");
					}
						
				}
                tvTotalTimeCost.setText(seconds2FormtTime( totalTimeCost,0));
				// Time left in the quarter: at 1500 running seconds it is 720-60 = 660, shown as
				// 11:00. At an exact boundary the remainder is 0, so it reads 12:00.
				tvQuarterRemain.setText(seconds2FormtTime( 720-(solidTimeCost%720),0));
				
				// Updated on every tick even while hidden. It shows only the current pause,
				// because resume zeroes the counter.
				tvPauseTimeHint.setText("已暂停："+seconds2FormtTime(lastPauseTime,0));

			default:
				super.handleMessage(msg);
			}
		}
		
	};
	
    private View.OnClickListener btnPauseListner = new View.OnClickListener(){

    	public void onClick(View v) {
    		// Any press of the button enables scoring on both units.
    		ptsUnitOfTeamA.isEnabled = true;
    		ptsUnitOfTeamB.isEnabled = true;
    		
    		// Past 2820 running seconds, the last 60 of 2880, the press is refused and the clock
    		// turns red. matchPaused is not toggled in that case.
    		if(solidTimeCost > (47*60) ) { //最后一分钟不能暂停
    			vibrator.vibrate(200);
    			tvQuarterRemain.setTextColor(getResources().getColor(R.color.red));
    			Toast.makeText(getApplicationContext(), "比赛最后一分钟不能暂停！", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		matchPaused = !matchPaused;

    		// Only the first press after creation or reset starts the timer, with no delay and a
    		// one-second period.
    		if(!matchOn) {
    			matchOn = true;
    			timer.schedule(new matchTimerTask(), 0, 1000);
    			playRingTone(1,0);
    			vibrator.vibrate(400);    			
    			Toast.makeText(getApplicationContext(), "比赛开始！", Toast.LENGTH_SHORT).show();

    		}
    		
    		if(matchPaused) {

    			btnPause.setText(getResources().getString(R.string.main_view_btn_resume));
    			tvPauseTimeHint.setVisibility(View.VISIBLE);
    		}else {
    			vibrator.vibrate(100);
    			// The pause that just ended is archived and its counter zeroed, under the lock
    			// shared with the timer thread.
    			synchronized(MainActivity.this) {
    				pauseTrail.add(lastPauseTime.toString());
    				lastPauseTime = 0;
    			}
    			btnPause.setText(getResources().getString(R.string.main_view_btn_pause));
    			tvPauseTimeHint.setVisibility(View.INVISIBLE);
    		}
    	}    	
    };

    private View.OnClickListener btnEditListner = new View.OnClickListener() {
		public void onClick(View v) {
	        // Each press builds a new dialog view and rebinds the edit fields and the OK button to
	        // it.
	        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
	        View dlgEditView = layoutInflater.inflate(R.layout.view_dialog_edit_names, null);
	        
	        dlgEditNameA    = (EditText)dlgEditView.findViewById(R.id.editText_team1);
	        dlgEditNameB    = (EditText)dlgEditView.findViewById(R.id.editText_team2);
	        btnDlgOk        = (Button)  dlgEditView.findViewById(R.id.btn_dlg_edit_okay);
	        btnDlgOk.setOnClickListener(btnEditDlgOkListner);
	        
	        // The fields are prefilled only when both names are already set.
	        if(!nameOfTeamA.equalsIgnoreCase("") && !nameOfTeamB.equalsIgnoreCase("")){
	        	dlgEditNameA.setText(nameOfTeamA);
	        	dlgEditNameB.setText(nameOfTeamB);
	        }
	        
	        dlgEdit = new AlertDialog.Builder(MainActivity.this).create();
	        dlgEdit.setView(dlgEditView);
	        dlgEdit.show();

		}
	};
	
	private View.OnClickListener btnEditDlgOkListner = new View.OnClickListener() {
		
		public void onClick(View v) {
			String nameA = dlgEditNameA.getText().toString();
			String nameB = dlgEditNameB.getText().toString();
			
			// An empty name keeps the dialog open and the names as they were. Names that match
			// ignoring case get a warning but are still accepted.
			if(nameA.equalsIgnoreCase("") || nameB.equalsIgnoreCase("") ){
				Toast.makeText(getBaseContext(), "亲，队名不能为空！", Toast.LENGTH_SHORT).show();
			}else {
				nameOfTeamA = nameA;
				nameOfTeamB = nameB;
				if( nameOfTeamA.equalsIgnoreCase(nameOfTeamB) ) {
					Toast.makeText(getBaseContext(), "亲，队名不能重复！", Toast.LENGTH_SHORT).show();
				}
				tvNameA.setText(nameOfTeamA);
				tvNameB.setText(nameOfTeamB);
				dlgEdit.dismiss();
			}	
		}
	};
    
	
	/**
	 * Reads the pixel size and density of the default display into static fields of ScoreItShare.
	 */
	private void getDisplayParam(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScoreItShare.displayWidth     = metric.widthPixels;  //宽度(PX)
		ScoreItShare.displayHeight    = metric.heightPixels; //高度(PX)  
		ScoreItShare.displayDensity   = metric.density;      //密度
		ScoreItShare.displayDensDpi   = metric.densityDpi;   //密度DPI	
	}

	
	class matchTimerTask extends TimerTask { 
        /**
         * This runs on the Timer thread. totalTimeCost counts every second, paused or not.
         * solidTimeCost counts only running time, and lastPauseTime counts the current pause. The
         * UI is touched only through the handler, which was created on the main thread. The
         * counters change under the activity's lock, as the main thread resets them.
         */
        public void run() { 
        	synchronized(MainActivity.this) {
        		totalTimeCost++;

        		if(!matchPaused){
        			solidTimeCost++;
        		}else {
        			lastPauseTime++;
        		}
        	}
        	// Message code 1 is the only one the handler acts on.
        	Message message = new Message();       
            message.what = 1;
            handler.sendMessage(message);

        } 
    } 
	
	
    /*
     * Press back twice to exit the application
     */
    @Override
    public void onBackPressed() {
    	// A first press only opens a two-second window and shows a hint; a second press inside
    	// that window exits.
    	if(!isExit) {
    		isExit = true;		
    		Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();   	
    		// hasTask is true while a reset is pending. A TimerTask can be scheduled only once, so
    		// each reset runs exitTimeTask from a fresh one.
    		if(!hasTask) {
    			hasTask = true;
    			tExit.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					exitTimeTask.run();
    				}
    			}, 2000);
   	   		}
    	}else {
    		// A record is saved only when both names are set and both teams have more than zero
    		// points. Otherwise the app exits without saving.
    		if( (!nameOfTeamA.equalsIgnoreCase("")) && (!nameOfTeamB.equalsIgnoreCase("")) ) {
    			if(ptsUnitOfTeamA.getTotalPts()>0 && ptsUnitOfTeamB.getTotalPts()>0)
    				saveData();
    		}
    	    finish();
    	    // System.exit ends the whole process after finish, so no other screen stays behind.
    	    System.exit(0);
    	}
    }
    
    
    // Like isExit and hasTask, one exit timer serves every instance of the screen.
    static Timer tExit = new Timer();
    TimerTask exitTimeTask = new TimerTask() {
		
		@Override
		public void run() {
			// Closes the two-second window so that the next back press starts over.
			isExit = false;
			hasTask = false;		
		}
	};
	

	
	
	private void saveData() {
	    // Formats the current clock as a year-month-day date followed by the time.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");       
	    Date  curDate    = new Date(System.currentTimeMillis());//获取当前系统时间     
	    String timeStamp = formatter.format(curDate);        
		// Four columns: the timestamp, the names joined by |, the totals as A:B, and counts in the
		// order 2-point, 3-point, 1-point for A and then B. For example, A with three 2s, one 3
		// and two 1s gives 3,1,2 before B's counts.
		String[] data = {
				timeStamp,
				nameOfTeamA+"|"+nameOfTeamB,
				ptsUnitOfTeamA.getTotalPts()+":"+ptsUnitOfTeamB.getTotalPts(),
				""+ptsUnitOfTeamA.get2PtCount()+","+ptsUnitOfTeamA.get3PtCount()+","+ptsUnitOfTeamA.get1PtCount()+","+
				   ptsUnitOfTeamB.get2PtCount()+","+ptsUnitOfTeamB.get3PtCount()+","+ptsUnitOfTeamB.get1PtCount()
				};
		siDB.insert(data); // insert records
		
	}
	 
}
