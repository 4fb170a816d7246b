/*
 * Shows a full-screen disclaimer that is fetched from a server when the published version differs
 * from the version cached for the current language. Construction sizes the window and finds the
 * views. Then loadVersion picks the language's file name and saved version, and handleVersion
 * chooses between the built-in title and text, the cached file, or a background download. The
 * download thread stores the body in internal storage, saves the version and posts a status string
 * through DisclaimerHandler, so handleResult runs on the constructing thread's looper.
 * handleResult treats four strings as status codes and shows any other string as the disclaimer
 * text.
 */
package app.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.account.AppConfig;
import app.login.SessionStore;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.ui.DesEncryptor;

import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DisclaimerDialog extends Dialog {

    /** 最新免责声明版本号 (-1 表示未知) */
    public static int currentVersion = -1;
    /** checkbox + '今后不再显示' 的容器 */
    private LinearLayout showAgainBox;
    /** '今后不再显示' 复选框 */
    private CheckBox showAgainCheck;
    /** 标题文字 */
    private TextView titleText;
    /** 交易说明文字 */
    private TextView tradeText;

    /**
     * Created in the constructor before loadVersion, because loadVersion may already start the
     * download thread that posts to it.
     */
    public DisclaimerHandler handler;
    /** 全屏加载动画容器 */
    private RelativeLayout loadingView;
    /** 显示免责声明内容的文字 */
    private TextView downloadText;
    /** "同意" 按钮 */
    private Button confirmButton;
    /** 下载尝试次数计数器 (最多尝试 3 次) */
    private int retryCount;
    /** 根布局视图 */
    private View contentView;
    /** 当前语言的免责声明文件名，如 "disclaimer_EN.txt" */
    private String fileName;
    /** 本地文件名与版本号键名的前缀 */
    private String prefix;
    /** 应用首选项 (存储版本号记录) */
    private SharedPreferences prefs;
    /** 已保存的 (上次) 免责声明版本号 */
    private int savedVersion;
    /** ALL-PREFS 用于存储 "今后不再显示" 标志 */
    SharedPreferences allPrefs;

    /**
     * Views are found before loadVersion runs, because handleVersion may call showContent or
     * readLocalFile synchronously, and both of them touch those views.
     */
    public DisclaimerDialog(Context context) {
        super(context);
        this.handler = new DisclaimerHandler(this);
        this.retryCount = 0;
        this.contentView = LayoutInflater.from(AppBridge.getMainActivity()).inflate(
                R.layout.com_talrotia_trade_disclaimer, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width and height are set to the full screen size reported by AppBridge.
        params.width = AppBridge.getScreenWidth();
        params.height = AppBridge.getScreenHeight();
        dialogWindow.setAttributes(params);
        // A ColorDrawable made without a color is transparent, so it replaces the default dialog
        // background with a see-through one.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);
        initViews();
        loadVersion();
    }

    /** 判断版本号：如版本不一致则下载新版本，否则读取本地缓存 */
    private void handleVersion(String fileName) {
        AppLog.debug("DisclaimerDialog", "newVersion:" + currentVersion + ",oldVersion:" + this.savedVersion);
        if (currentVersion == -1 || currentVersion != this.savedVersion) {
            if (currentVersion == -1) {
                showContent();
                return;
            }
            downloadDisclaimer(fileName);
            return;
        }
        try {
            readLocalFile(fileName);
        } catch (FileNotFoundException e) {
            showContent();
            e.printStackTrace();
        }
    }

    /** 初始化版本号数据 */
    private void loadVersion() {
        this.prefs = AppBridge.getAppContext()
                .getSharedPreferences("PrefsETradeEp", Context.MODE_PRIVATE);
        this.fileName = buildFileName();
        this.prefix = AppConfig.domain;
        // The version key follows the file name: a name containing TC uses tradeChannelCode, one
        // containing SC uses stockChannelCode, and anything else uses englishLangCode; a missing
        // key gives -1. downloadDisclaimer applies the same rule when saving, so the two stay in
        // step.
        if (this.fileName.contains("TC")) {
            this.savedVersion = this.prefs.getInt(this.prefix + "_" + AppConfig.tradeChannelCode, -1);
        } else if (this.fileName.contains("SC")) {
            this.savedVersion = this.prefs.getInt(this.prefix + "_" + AppConfig.stockChannelCode, -1);
        } else {
            this.savedVersion = this.prefs.getInt(this.prefix + "_" + AppConfig.englishLangCode, -1);
        }
        // Runs during construction, so a download can already be under way when the constructor
        // returns.
        handleVersion(this.fileName);
    }

    /** 初始化所有 UI 组件并设置确认按钮点击事件 */
    private void initViews() {
        this.loadingView = (RelativeLayout) this.contentView.findViewById(
                R.id.disclaimer_fullScreenLoading);
        this.showAgainCheck = (CheckBox) this.contentView.findViewById(
                R.id.is_show);
        this.showAgainBox = (LinearLayout) this.contentView.findViewById(
                R.id.isshow_box);
        // When MarketConstants.showAgainEnabled is false the box starts hidden, and
        // setShowAgainVisible can still change that later.
        if (!MarketConstants.showAgainEnabled) {
            this.showAgainBox.setVisibility(View.GONE);
        }
        this.titleText = (TextView) this.contentView.findViewById(
                R.id.disclaimer_title);
        AppBridge.setTextSizeScaled(this.titleText, 18.0f);
        this.tradeText = (TextView) this.contentView.findViewById(
                R.id.disclaimer_trade);
        AppBridge.setTextSizeScaled(this.tradeText, 18.0f);
        this.downloadText = (TextView) this.contentView.findViewById(
                R.id.disclaimer_download);
        AppBridge.setTextSizeScaled(this.contentView.findViewById(
                R.id.remind_anymore), 16.0f);
        this.confirmButton = (Button) this.contentView.findViewById(
                R.id.disclaimer1_confirm);
        AppBridge.setTextSizeScaled(this.confirmButton, 16.0f);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored only when the box is visible and checked, and every tap
                // dismisses the dialog.
                if (DisclaimerDialog.this.showAgainBox.getVisibility() == View.VISIBLE) {
                    if (DisclaimerDialog.this.showAgainCheck.isChecked()) {
                        // The login id is read from SessionStore.values under "loginId", and the
                        // stored value is 1.
                        String loginId = (String) SessionStore.values.get("loginId");
                        DisclaimerDialog.this.allPrefs = AppBridge.getAppContext()
                                .getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
                        // The key is domain + "isShow" + the encrypted loginId in
                        // "PrefAll", so the choice is stored per login.
                        DisclaimerDialog.this.allPrefs.edit().putInt(
                                AppConfig.domain
                                + "isShow"
                                + DesEncryptor.encryptUrl(loginId), 1).apply();
                    }
                }
                DisclaimerDialog.this.dismiss();
            }
        });
    }

    /** 将系统栏 insets 应用为内容 padding */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /** 在后台线程中下载免责声明文本文件，更新版本缓存并回传结果 */
    private void downloadDisclaimer(final String fileName) {
        // The URL is the domain's disclaimer folder with the file name appended directly.
        String portfolioId = AppConfig.disclaimerUrl.replace("[DOMAIN]", AppConfig.domain) + fileName;
        AppLog.info("DisclaimerDialog", "download disclaimer file:" + portfolioId);
        // Network and file work runs off the calling thread; only the final status string crosses
        // back, through handler.
        new Thread() {
            @Override
            public void run() {
                String result = "loadDisclaimerFail";
                boolean success = false;
                DisclaimerDialog.this.retryCount = 0;
                // At most three attempts are made. An attempt fails on any response code other
                // than 200, or on any exception, including one raised while writing the file.
                while (DisclaimerDialog.this.retryCount < 3 && !success) {
                    HttpURLConnection conn = null;
                    BufferedWriter writer = null;
                    DisclaimerDialog.this.retryCount++;
                    try {
                        URL url = new URL(portfolioId);
                        conn = (HttpURLConnection) url.openConnection();
                        // Thirty seconds to connect and sixty to read, per attempt, given in
                        // milliseconds.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(60000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            // Lines are read with the default charset and each one is followed by
                            // "\n", so every saved line ends with "\n" whatever line ending the
                            // server used.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder body = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                body.append(line);
                                body.append("\n");
                            }
                            // openFileOutput with MODE_PRIVATE overwrites any earlier copy of
                            // prefix + "_" + fileName in internal storage.
                            FileOutputStream fos = AppBridge.getMainActivity()
                                    .openFileOutput(DisclaimerDialog.this.prefix + "_" + fileName,
                                            Context.MODE_PRIVATE);
                            writer = new BufferedWriter(new OutputStreamWriter(fos));
                            writer.write(body.toString());
                            writer.flush();
                            SharedPreferences.Editor editor;
                            // The key is chosen as in loadVersion, so the next dialog finds this
                            // version saved and reads the cached file. A currentVersion of -1 is
                            // saved as 0.
                            if (fileName.contains("TC")) {
                                editor = DisclaimerDialog.this.prefs.edit();
                                String key = DisclaimerDialog.this.prefix + "_" + AppConfig.tradeChannelCode;
                                int version = DisclaimerDialog.currentVersion == -1 ? 0 : DisclaimerDialog.currentVersion;
                                editor.putInt(key, version).apply();
                            } else if (fileName.contains("SC")) {
                                editor = DisclaimerDialog.this.prefs.edit();
                                String key = DisclaimerDialog.this.prefix + "_" + AppConfig.stockChannelCode;
                                int version = DisclaimerDialog.currentVersion == -1 ? 0 : DisclaimerDialog.currentVersion;
                                editor.putInt(key, version).apply();
                            } else {
                                editor = DisclaimerDialog.this.prefs.edit();
                                String key = DisclaimerDialog.this.prefix + "_" + AppConfig.englishLangCode;
                                int version = DisclaimerDialog.currentVersion == -1 ? 0 : DisclaimerDialog.currentVersion;
                                editor.putInt(key, version).apply();
                            }
                            // Success is set only after both the file and the version are written,
                            // and setting it also ends the retry loop.
                            result = "loadOk";
                            success = true;
                        } else {
                            AppLog.info("DisclaimerDialog",
                                    "download disclaimer file fail for retCode:" + conn.getResponseCode());
                        }
                    } catch (Exception e) {
                        AppLog.debug("DisclaimerDialog", "downLoad Exception!");
                        e.printStackTrace();
                    } finally {
                        // Closing happens in every attempt, so each retry starts with a new
                        // connection and a new writer.
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // After all attempts fail, the cached file decides the status. A non-empty file
                // gives readDisclaimerLocal, and handleResult then shows that file. An empty or
                // missing file gives readDisclaimerFileFailed, which shows the built-in content.
                if (!result.equals("loadOk")) {
                    result = "";
                    try {
                        FileInputStream fis = AppBridge.getMainActivity()
                                .openFileInput(DisclaimerDialog.this.prefix + "_" + fileName);
                        try {
                            // available() serves as a check that the file has any bytes to read.
                            if (fis.available() != 0) {
                                result = "readDisclaimerLocal";
                            } else {
                                result = "readDisclaimerFileFailed";
                            }
                        } finally {
                            fis.close();
                        }
                    } catch (FileNotFoundException e) {
                        result = "readDisclaimerFileFailed";
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Message.obtain reuses a pooled message. Posting it makes handleResult run on the
                // handler's looper instead of this worker thread, since handleResult changes
                // views.
                Message msg = Message.obtain();
                msg.obj = result;
                DisclaimerDialog.this.handler.sendMessage(msg);
            }
        }.start();
    }

    /** 从内部存储读取免责声明文件内容 */
    private void readLocalFile(String fileName) throws FileNotFoundException {
        StringBuilder localFile = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream fis = AppBridge.getMainActivity()
                    .openFileInput(this.prefix + "_" + fileName);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                localFile.append(line);
                localFile.append("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            localFile.append("readDisclaimerFileFailed");
            AppLog.debug("DisclaimerDialog", "read File Exception!");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on the caller's thread, which is either the constructing thread or the handler's
        // looper.
        handleResult(localFile.toString());
    }

    /** 根据当前语言设置构建免责声明文件名 (如 "disclaimer_EN.txt") */
    private String buildFileName() {
        // SC is checked before TC, and any other language falls back to EN; for example,
        // checkLan(1) returning true gives "disclaimer_SC.txt".
        String name = "disclaimer_";
        if (SettingHelper.checkLan(1)) {
            return name + "SC.txt";
        }
        if (SettingHelper.checkLan(0)) {
            return name + "TC.txt";
        }
        return name + "EN.txt";
    }

    /** 处理加载/读取结果：状态标记则读取文件或显示默认内容，否则显示传入的文本 */
    private void handleResult(String result) {
        if (result.equals("loadDisclaimerFail") || result.equals("readDisclaimerFileFailed")) {
            showContent();
            return;
        }
        if (result.equals("readDisclaimerLocal") || result.equals("loadOk")) {
            try {
                readLocalFile(this.fileName);
                return;
            } catch (FileNotFoundException e) {
                showContent();
                return;
            }
        }
        // Any other string counts as disclaimer text: the built-in title, the trade text and the
        // loader are hidden, and the text is shown.
        this.titleText.setVisibility(View.GONE);
        this.tradeText.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.downloadText.setText(result);
        this.downloadText.setVisibility(View.VISIBLE);
        this.confirmButton.setEnabled(true);
    }

    /** 显示正常内容 (标题 + 文字) 并启用确认按钮 */
    private void showContent() {
        this.titleText.setVisibility(View.VISIBLE);
        this.tradeText.setVisibility(View.VISIBLE);
        this.downloadText.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.confirmButton.setEnabled(true);
    }

    /** 设置 '今后不再显示' 复选框的可见性 (VISIBLE/GONE) */
    public void setShowAgainVisible(boolean visible) {
        // Visibility also decides whether a confirm tap can store the flag, because the click
        // handler checks it.
        if (visible) {
            this.showAgainBox.setVisibility(View.VISIBLE);
        } else {
            this.showAgainBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars. The insets listener
        // then pads contentView back, and requestApplyInsets makes that padding apply right away
        // instead of on the next dispatch.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        ViewCompat.setOnApplyWindowInsetsListener(this.contentView, (v, insets) -> applyInsets(v, insets));
        ViewCompat.requestApplyInsets(this.contentView);
    }

    /** 处理下载结果的 Handler — 弱引用避免 Dialog 内存泄漏 */
    private static class DisclaimerHandler extends Handler {
        private final WeakReference dialogRef;

        /**
         * Built with no Looper argument, so messages are handled on the looper of the thread that
         * constructs the dialog.
         */
        private DisclaimerHandler(DisclaimerDialog dialog) {
            super();
            this.dialogRef = new WeakReference(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DisclaimerDialog dialog = (DisclaimerDialog) this.dialogRef.get();
            dialog.handleResult((String) msg.obj);
        }
    }
}
