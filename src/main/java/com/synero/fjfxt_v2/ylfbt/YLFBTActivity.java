package com.synero.fjfxt_v2.ylfbt;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows a rainfall distribution map for a time window and area code. initAppData reads the area
 * code, sets the default window and calls getDate. getDate fills the configured URL template with
 * start, end and code, and getNetData fetches JSON from it. From that response a legend bitmap is
 * built, and downLoadFile fetches the image at its isoline_path. createPic then displays the
 * image, cropped for area "350000", together with the legend. The start and end calendars are
 * shared state: the previous and next buttons shift them by whole days, and the time picker box
 * sets them directly. Every request is tagged with the activity.
 */
@SuppressWarnings("deprecation")
public class YLFBTActivity extends BaseActivity implements View.OnClickListener {


    /* 时间 */
    View mIbTimeBefore;
    View mIbTimeNext;
    TextView mTvTime;
    private Calendar mStartTime;
    private Calendar mEndTime;

    private LoadingUI mLoadingUI;

    PhotoView mPhotoView;

    /* 选择时间 */
    View mTimeBox;
    EditText mEtStartTime;
    EditText mEtEndTime;
    Button mBtnCx;
    Button mBtnQx;
    /* 选择时间监听 */
    private EditTimeListener mEditTimeListener;

    private String mCode;

    /**
     * Crop rectangle with X, Y, WIDTH and HEIGHT keys from the app config "RECT" entry, used only
     * by createPic.
     */
    private JSONObject mImagerect;

    ImageView mIvLegend;

    private final String PIC_NAME = "fbt.png";

    @Override
    public void initComponent() {
        // The views bound here by initView are the ones initAppData later wires to listeners.
        super.initComponent();
        setContentView(R.layout.ylfbt);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        // The loading view's refresh control reports to onClick, where its id triggers getDate
        // again.
        mLoadingUI.setOnRefreshListener(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mIbTimeBefore.setOnClickListener(this);
        mIbTimeNext.setOnClickListener(this);
        mBtnCx.setOnClickListener(this);
        mBtnQx.setOnClickListener(this);

        // The same listener serves both time fields; onClick later asks it through checkTimeVerify
        // whether the chosen range is valid.
        mEditTimeListener = new EditTimeListener(this, mTimeBox);
        mEditTimeListener.setBtnVisible(false);
        mEtStartTime.setOnFocusChangeListener(mEditTimeListener);
        mEtEndTime.setOnFocusChangeListener(mEditTimeListener);

        mCode = AppShare.getValue(this, "curareacode").optString("area_code");

        // initTime must run before showTime and getDate, since both read mStartTime and mEndTime.
        initTime();
        showTime();
        getDate();

        // Read after getDate starts the request; it is used only inside the download callback,
        // through createPic.
        mImagerect = getAppExt().optJSONObject("RECT");

    }

    private void initView() {

        mIbTimeBefore = (View) findViewById(R.id.ibTimeBefore);
        mIbTimeNext = (View) findViewById(R.id.ibTimeNext);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mPhotoView = (PhotoView) findViewById(R.id.pvPhoto);
        mTimeBox = findViewById(R.id.rlTimeChoice);
        mEtStartTime = (EditText) findViewById(R.id.editBegin);
        mEtEndTime = (EditText) findViewById(R.id.editEnd);
        mBtnCx = (Button) findViewById(R.id.btnCx);
        mBtnQx = (Button) findViewById(R.id.btnQx);
        mIvLegend = (ImageView) findViewById(R.id.ivLegend);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == R.id.ibRightButton) {
            showHideTimeBox();
        } else if (id == R.id.btnQx) {
            showHideTimeBox();
        } else if (id == R.id.btnCx) {
            // 检查时间格式是否正确
            if (!mEditTimeListener.checkTimeVerify()) {
                Toast.makeText(this, R.string.choicetime_range_error, Toast.LENGTH_SHORT).show();
                return;
            } else {
                showHideTimeBox();
                String st = "";
                st = mEtStartTime.getText().toString();
                // Parsed with the same "yyyy-MM-dd HH:mm" pattern that showTime writes into the
                // fields.
                mStartTime.setTime(TimeUtils.string2Date(st, "yyyy-MM-dd HH:mm"));
                String et = "";
                et = mEtEndTime.getText().toString();
                mEndTime.setTime(TimeUtils.string2Date(et, "yyyy-MM-dd HH:mm"));
                showTime();
                getDate();

            }
        } else if (id == R.id.ibTimeBefore) {
            // Previous day: the start is moved to 08:00 and becomes the new end, and the start
            // goes back one day. A window starting day D 06:00 becomes day D-1 08:00 to day D
            // 08:00.
            mStartTime.set(Calendar.HOUR_OF_DAY, 8);
            // Cloned so the start and end are separate Calendar objects; the add below must not
            // move the end too.
            mEndTime = (Calendar) mStartTime.clone();
            mStartTime.add(Calendar.DAY_OF_MONTH, -1);
            showTime();
            // Called here only to refresh the next-arrow icon; its result is ignored.
            checkTimeRange();
            getDate();
        } else if (id == R.id.ibTimeNext) {
            // Next day is allowed only while the end is not after now. The end moves to 08:00 and
            // becomes the start, and the end goes forward one day. The new end may then lie in the
            // future, and the next click is refused.
            if (checkTimeRange()) {
                mEndTime.set(Calendar.HOUR_OF_DAY, 8);
                mStartTime = (Calendar) mEndTime.clone();
                mEndTime.add(Calendar.DAY_OF_MONTH, 1);
                showTime();
                getDate();
            }
        } else if (id == mLoadingUI.getRefreshId()) {
            getDate();
        }

    }

    // 初始化时间：配置了REQUEST_DATA_START_TIME_AT_8AM时取默认时间，否则取6点起的时间
    private void initTime() {
        // With the config flag REQUEST_DATA_START_TIME_AT_8AM true the pair comes from
        // getDefaulDate; otherwise, including when there is no config, it comes from getTimeAt6AM.
        // Each string has DateConfig.END appended before parsing.
        String[] times;
        if (getAppExt() != null) {
            if (getAppExt().optBoolean("REQUEST_DATA_START_TIME_AT_8AM", false)) {
                times = DateConfig.getDefaulDate();
            } else {
                times = DateConfig.getTimeAt6AM();
            }
        } else {
            times = DateConfig.getTimeAt6AM();
        }
        mStartTime = Calendar.getInstance();
        mEndTime = Calendar.getInstance();
        mStartTime.setTime(TimeUtils.string2Date(times[0] + DateConfig.END));
        mEndTime.setTime(TimeUtils.string2Date(times[1] + DateConfig.END));

    }

    /**
     * Writes the window into the title label and into both edit fields, so the picker opens on the
     * current window.
     */
    private void showTime() {
        String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
        mTvTime.setText(getString(R.string.showtime, starttime, endtime));
        mEtStartTime.setText(starttime);
        mEtEndTime.setText(endtime);
    }

    /**
     * Toggles the picker box with slide-out or slide-in animations. Opening also focuses the start
     * field so the time listener reacts to it.
     */
    private void showHideTimeBox() {

        int visibility = mTimeBox.getVisibility();
        if (visibility != View.GONE) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.up_out);
            mTimeBox.setAnimation(loadAnimation);
            loadAnimation.start();
            mTimeBox.setVisibility(View.GONE);
        } else {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mTimeBox.setAnimation(loadAnimation);
            loadAnimation.start();
            mTimeBox.setVisibility(View.VISIBLE);
            mEtStartTime.requestFocus();
        }

    }

    private void getDate() {

        String starttime = TimeUtils.date2String(mStartTime.getTime(), "yyyy-MM-dd HH:mm");
        String endtime = TimeUtils.date2String(mEndTime.getTime(), "yyyy-MM-dd HH:mm");
        // The strings are passed through DateConfig.doTime before use. The hour span for the
        // legend is computed from these processed values, not from the calendars.
        starttime = DateConfig.doTime(starttime);
        endtime = DateConfig.doTime(endtime);

        String fbturl = getAppExt().optString("MYLTJ_FBT_NEW", "");
        // replaceEach fills the @st@, @et@ and @code@ placeholders in one pass.
        fbturl = StringUtils.replaceEach(fbturl, new String[]{"@st@", "@et@", "@code@"}, new String[]{starttime, endtime, mCode});
        String lvlhour = DateConfig.yqLvlHour(starttime, endtime) + "";

        getNetData(fbturl, lvlhour);

    }

    /**
     * Set in getNetData's response before the image download starts, and read when that download
     * completes.
     */
    private Bitmap legendBitmap;

    /**
     * Expects the map image in pics[0] and the legend in pics[1]. For the cropped case the map is
     * first copied as a mutable ARGB_8888 bitmap.
     */
    public void createPic(Bitmap[] pics) {
        Bitmap base = null;
        int pic_flag = -1;

        if (pics[0] != null) {
            base = pics[0].copy(Bitmap.Config.ARGB_8888, true);
            pic_flag = 0;
        }
        if (pics[1] != null) {
            mIvLegend.setImageBitmap(pics[1]);
        }

        if (pic_flag != -1) {
            if (mCode.equals("350000")) {

                // Missing keys default to the full image, so a config without "RECT" sizes gives
                // an uncropped copy.
                int x = mImagerect.optInt("X", 0);
                int y = mImagerect.optInt("Y", 0);
                int width = mImagerect.optInt("WIDTH", base.getWidth());
                int height = mImagerect.optInt("HEIGHT", base.getHeight());

                // An origin at or beyond the image edge resets to 0, and a size reaching past the
                // image edge is capped. On an 800x600 image, {X:900, WIDTH:500} gives x=0, y=0,
                // width=500, height=600.
                if (x >= base.getWidth()) {
                    x = 0;
                }
                if (y >= base.getHeight()) {
                    y = 0;
                }
                if (width > base.getWidth() - x) {
                    width = base.getWidth() - x;
                }
                if (height > base.getHeight() - y) {
                    height = base.getHeight() - y;
                }

                base = Bitmap.createBitmap(base, x, y, width, height);
                mPhotoView.setImageBitmap(base);
            } else {
                // Other area codes show the downloaded bitmap itself, not the copy.
                mPhotoView.setImageBitmap(pics[0]);
            }
        }
    }

    private void getNetData(final String url, final String lvlhour) {

        // Cancels any in-flight request tagged with this activity before starting a new one.
        OkHttpUtils.getInstance().cancelTag(this);
        mLoadingUI.showLoading();
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Cancelled calls are skipped, so an older request does not replace a newer one
                // with an error view.
                if (!call.isCanceled()) {
                    mLoadingUI.showError(R.string.error);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONObject objResult = JsonUtil.toJSONObject(response);
                JSONObject data;

                // A response that is not JSON, or that lacks a "data" object, shows the error
                // view.
                if (objResult == null) {
                    data = null;
                } else {
                    data = objResult.optJSONObject("data");
                }

                if (data == null) {
                    mLoadingUI.showError(R.string.error);
                } else {
                    String url = data.optString("isoline_path");
                    // The legend is built from this response before the map image is requested.
                    legendBitmap = drawLegend(data, lvlhour);
                    downLoadFile(url);
                }

            }
        });

    }

    private Bitmap drawLegend(final JSONObject data, final String lvlhour) {
        JSONArray tuqi = data.optJSONArray("grade_data");
        // The "grade_data" array, the hour span and the screen density are handed to
        // YQLegend_xqzy; its drawn bitmap is returned.
        YQLegend_xqzy yqLegend = new YQLegend_xqzy(tuqi, lvlhour, getResources().getDisplayMetrics().density);
        yqLegend.drawLegend();
        return yqLegend.getBitmap();
    }

    private void downLoadFile(final String url) {

        // An empty isoline_path shows the error view and issues no download.
        if (net.synero.common.androidutils.StringUtils.isEmpty(url)) {
            mLoadingUI.showError(R.string.error);
        } else {
            mLoadingUI.showLoading();
            OkHttpUtils.get().tag(this).url(url).build().execute(new BitmapCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!call.isCanceled()) {
                        mLoadingUI.showError(R.string.error);
                    }
                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    mLoadingUI.hide();
                    // The order map-then-legend is the one createPic reads.
                    Bitmap[] bitmaps = new Bitmap[]{response, legendBitmap};
                    createPic(bitmaps);
                }
            });
        }

    }

    /**
     * If the end is later than now, the next arrow turns gray, a toast is shown and false is
     * returned. Otherwise the normal arrow is restored and true is returned.
     */
    private boolean checkTimeRange() {
        final boolean result;
        if (mEndTime.after(Calendar.getInstance())) {
            ((ImageButton) mIbTimeNext).setImageResource(R.mipmap.btn_right_arrow_gray);
            Toast.makeText(this, R.string.toast_time_is_out, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            ((ImageButton) mIbTimeNext).setImageResource(R.drawable.btn_right_arrow);
            result = true;
        }
        return result;
    }
}
