/*
 * Collects a support reason, a device and a free-text description, then builds an email with a zip
 * of the app's log files attached and hands it to an email app. onCreateView wires the views,
 * fills accessoriesNames, sets the listeners and starts generateLog. generateLog keeps the
 * continue button disabled until LogHelper returns text into logText. On continue,
 * continueButtonClicked validates the input and copies it into customerSupportContext.
 * populateEmail then gathers the log file paths, and zipLogsAndSend zips them into a fixed file
 * and starts the send intent. customerSupportContext is public and is not created here, so a
 * caller must set it before continue is pressed.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.helpers.LogHelper;
import com.veltarix.onelink.core.models.CustomerSupportContext;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.Utils;
import com.veltarix.onelink.utils.Zipper;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class EmailSupportFragment extends Fragment {
    private static final String LOG_TAG = EmailSupportFragment.class.getSimpleName();

    /**
     * Names of the current home's OneLink accessories followed by an "other" entry; rebuilt on
     * each view creation and read by the device picker.
     */
    List<String> accessoriesNames;

    TextView supportSelectReason, supportSelectDevice;
    FloatingActionButton continueButton;
    EditText editText;
    View parentView;
    /**
     * Stays null until buildLog reports a non-null result; passed to fillInUserInput when the
     * email body is built.
     */
    String logText;
    LogHelper logHelper = new LogHelper();
    /**
     * Handed to LogHelper, then filled with reason, desc and deviceID on continue;
     * continueButtonClicked and zipLogsAndSend dereference it without a null check.
     */
    public CustomerSupportContext customerSupportContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_emailsupport, container, false);

        continueButton = parentView.findViewById(R.id.continueButton);
        editText = (EditText) parentView.findViewById(R.id.editText);
        supportSelectReason = (TextView) parentView.findViewById(R.id.support_select_reason);
        supportSelectDevice = (TextView) parentView.findViewById(R.id.support_select_device);

        // Fonts are applied only while the fragment has a context; otherwise the views keep the
        // layout's typeface.
        Context context = this.getContext();
        if (null != context) {
            supportSelectReason.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(context));
            supportSelectDevice.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(context));
            editText.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(context));
        }
        // Must run before setListeners can be used, because the device picker reads
        // accessoriesNames. If there is no current home the list holds only the "other" entry.
        initDataSources();

        setListeners();

        // Log retrieval starts on every view creation, and the continue button stays disabled
        // until a non-null result arrives.
        generateLog();

        return parentView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the shared spinner in case log retrieval or the send flow left it showing.
        SpinnerUtility.getInstance().removeSpinner();
        // cancel getting log file if in progress and destroy this object
        logHelper.cancelBuildLog();
    }

    void initDataSources() {
        OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
        accessoriesNames = new LinkedList<>();
        if (home != null) {
            // Only accessories whose isOneLinkAccessory() is true are listed, in the home's order;
            // e.g. accessories A (OneLink) and B (not) give [A, other].
            for (OneLinkAccessoryDataModel accessory : home.accessories) {
                if (accessory.isOneLinkAccessory()) accessoriesNames.add(accessory.mName);
            }
        }
        // The "other" entry is always the last item, even when there is no home or the home has
        // no OneLink accessories.
        accessoriesNames.add(getString(R.string.EmailSup5Other));
    }

    /**
     * Shows a spinner, disables continue, then asks LogHelper for the log; the callback's UI work
     * is posted through runOnUiThread.
     */
    private void generateLog() {
        SpinnerUtility.getInstance().displaySpinner("Retrieving Log");
        setContinueButton(false);
        logHelper.buildLog(customerSupportContext, result -> {
            Log.w(LOG_TAG, "generateLog: "+ result);
            // If the fragment has no activity when the result arrives, the result is dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    SpinnerUtility.getInstance().removeSpinner();
                    // A null result removes the spinner but leaves continue disabled, so nothing
                    // can be sent without log text.
                    if (result != null) {
                        setContinueButton(true);
                        logText = result;
                    }
                });
            }
        });
    }

    /**
     * Both pickers open a ListSupportDialogFragment whose callback writes the chosen item's text
     * into the matching TextView, which continueButtonClicked later reads back.
     */
    private void setListeners() {
        supportSelectReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap; the index the dialog returns is used directly on this
                // array, so it must be the same array the adapter shows.
                final String[] reasonItems = {
                        getString(R.string.EmailSup2Inquiry),
                        getString(R.string.EmailSup3Complaint),
                        getString(R.string.EmailSup4Praise),
                };
                ListSupportAdapter adapterReason = new ListSupportAdapter(reasonItems, getActivity());
                ListSupportDialogFragment dialogSheet = ListSupportDialogFragment.newInstance(getString(R.string.email_reason), adapterReason, new ListSupportDialogCallback() {
                    @Override
                    public void execute(int which) {
                        supportSelectReason.setText(reasonItems[which]);
                    }
                });
                dialogSheet.setTargetFragment(EmailSupportFragment.this, 1);
                dialogSheet.show(getActivity().getSupportFragmentManager(), dialogSheet.getTag());
            }
        });
        supportSelectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots accessoriesNames at tap time, so "other" is always the last choice;
                // e.g. ["Hub", "other"] maps indexes 0 and 1.
                final String[] deviceItems = new String[accessoriesNames.size()];
                accessoriesNames.toArray(deviceItems);
                ListSupportAdapter adapterDevice = new ListSupportAdapter(deviceItems, getActivity());
                ListSupportDialogFragment dialogSheet = ListSupportDialogFragment.newInstance(getString(R.string.select_device), adapterDevice, new ListSupportDialogCallback() {
                    @Override
                    public void execute(int which) {
                        supportSelectDevice.setText(deviceItems[which]);
                    }
                });
                dialogSheet.setTargetFragment(EmailSupportFragment.this, 1);
                dialogSheet.show(getActivity().getSupportFragmentManager(), dialogSheet.getTag());
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonClicked();
            }
        });
    }

    /**
     * Requires a reason and then a non-empty description, and each failure shows its own alert and
     * stops. The device text is copied as is and may be empty.
     */
    void continueButtonClicked() {
        String issue = supportSelectReason.getText().toString();

        if (issue.isEmpty()) {
            showAlertWithMessage(null, getString(R.string.EmailSup8Pleaseupport));
        } else{
            String cachedComment = editText.getText().toString();

            if (cachedComment.isEmpty()) {
                showAlertWithMessage(null, getString(R.string.EmailSup9Pleaseupport));
            } else {
                String device = supportSelectDevice.getText().toString();
                customerSupportContext.reason = issue;
                // Newlines become spaces, so "a\nb" is stored as "a b".
                customerSupportContext.desc = cachedComment.replace("\n", " ");
                customerSupportContext.deviceID = device;
                // This spinner is removed at the end of zipLogsAndSend, after the email intent is
                // started.
                SpinnerUtility.getInstance().displaySpinner();
                setupEmail();
            }
        }
    }

    void setupEmail() {
        populateEmail();
    }

    /**
     * Lists the files directory and counts the names containing "sizeandtimebasedlogfile",
     * ignoring case. A second pass fills an array of exactly that size with full paths, which is
     * then passed to zipLogsAndSend.
     */
    void populateEmail() {

        OnboardingManager.getInstance().genericMessage("Populating customer support email");

        OnboardingManager.getInstance().genericMessage(OnboardingManager.getInstance().getDbState());

        // read files
        String path = getActivity().getApplicationContext().getFilesDir().toString();
        Log.d("LOGFILES", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles gives null when the directory cannot be listed; the error is reported and no
        // email is sent.
        if (files == null)
        {
            Log.d("LOGFILES", "null array of file names");
            OnboardingManager.getInstance().generalError("null array of file names.");
        }
        else
        {
            Log.d("LOGFILES", "Size: "+ files.length);
            OnboardingManager.getInstance().genericMessage("Found " + files.length + " files in local directory.");

            // count log files specifically
            int nLogFiles = 0; // number of
            // This pass only counts, so that logFilePaths can be allocated at its final size
            // before it is filled.
            for (int i = 0; i < files.length; i++)
            {
                Log.d("LOGFILES", "FileName:" + files[i].getName());
                if (files[i].getName().toLowerCase().contains("sizeandtimebasedlogfile")) {
                    OnboardingManager.getInstance().genericMessage("Found log file: " + files[i].getName().toLowerCase());
                    nLogFiles++;
                }
            }
            OnboardingManager.getInstance().genericMessage("Found " + files.length + " files of which " + nLogFiles + " are log files.");

            // create an array of these filenames
            String[] logFilePaths = new String[nLogFiles];
            // Reused as the write index; e.g. files [a.txt, SizeAndTimeBasedLogFile.1,
            // sizeandtimebasedlogfile.2] give a count of 2, and the paths go to index 0 and 1.
            nLogFiles = 0;
            for (int i = 0; i < files.length; i++)
            {
                String fn = getActivity().getApplicationContext().getFilesDir().toString() + File.separator+ files[i].getName();
                if (fn.toLowerCase().contains("sizeandtimebasedlogfile"))
                {
                    logFilePaths[nLogFiles] = fn;
                    OnboardingManager.getInstance().genericMessage("log file " + nLogFiles + ": " + fn);
                    Log.d("LOGFILES","log file " + nLogFiles + ": " + fn);
                    nLogFiles++;
                }
            }

            // now zip these files and send them all
            zipLogsAndSend(logFilePaths);
        }
    }

    /**
     * Returns the app's files directory path, or an empty string for a null context.
     */
    public static String getLogDir(Context context)
    {
        String r = "";
        if (null != context)
        {
            r = context.getFilesDir().toString();
        }
        return r;
    }

    /**
     * Resolves the directory through LifeCycleManager's top activity and returns an empty string
     * when there is none.
     */
    public static String getLogDir()
    {
        String r = "";
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (null != topActivity)
        {
            r = getLogDir(topActivity.getApplicationContext());
        }
        return r;
    }

    private static String getZipDir()
    {
        return getLogDir() + "/logfiles"; // sub-dir "logfiles"
    }
    /**
     * The zip sits in a "logfiles" subdirectory of the files directory; e.g. "/data/x/files" gives
     * "/data/x/files/logfiles/ollogs.zip". Every send reuses this name.
     */
    private static String getZipFileName()
    {
        return getZipDir() + File.separator + "ollogs.zip";
    }
    private static void deleteZipFile()
    {
        String filename = getZipFileName();
        File f = new File(filename);
        if (f != null) if (f.delete())
        OnboardingManager.getInstance().genericMessage("Successfully deleted zip file of log files.");
    }

    /**
     * Zips the given paths into the fixed zip file, then exposes it through FileProvider so the
     * email app can read it. The authority must match a provider whose configured paths cover the
     * zip directory, or getUriForFile throws.
     */
    private void zipLogsAndSend(String[] logFilePaths)
    {
        OnboardingManager.getInstance().genericMessage("Zipping and sending " + logFilePaths.length + " log file(s)...");
        File zipFileDir = new File(getZipDir());
        // Zipper.zip writes into this subdirectory, so it is created first.
        if (!zipFileDir.exists()) zipFileDir.mkdirs(); // make sure the sub-directory exists
        String zipOutputFilename = getZipFileName();
        Zipper.zip(logFilePaths, zipOutputFilename);
        Log.d("LOGFILES", "zipFilename: "+ zipOutputFilename);

        // These listings only write directory contents to the debug log and do not affect the
        // email.
        listDirectory(getLogDir());
        listDirectory(getZipDir());

        // Get URI location--through file provider
        Uri fileProviderUri = FileProvider.getUriForFile(getContext(), "com.veltarix.onelink.logfile", new File(zipOutputFilename));
        // The subject is the selected reason and the body comes from generateMessageBody, so both
        // rely on the values copied in continueButtonClicked.
        Intent intent = Utils.getSendSupportEmailIntent("<support@mail.example>", customerSupportContext.reason, generateMessageBody(), fileProviderUri);
        // A failure to start the activity, such as no app handling the intent, is reported, and
        // the spinner is still removed afterwards.
        try {
            startActivity(intent);
        }catch (Exception e){
            OnboardingManager.getInstance().generalError("Exception while sending email. " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        SpinnerUtility.getInstance().removeSpinner();
    }

    /**
     * Streams src into dst in 1024-byte chunks, overwriting dst; try-with-resources closes both
     * streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    void listDirectory(String path)
    {
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null)
        {
            Log.d("LOGFILE", "null array of file names");
        }
        else
        {
            Log.d("LOGFILE", "----\nContents in directory: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    Log.d("Files", "Dir Name: " + files[i].getName());
                }
                else
                {
                    Log.d("Files", "FileName: " + files[i].getName() + ", length = " + files[i].length());
                }
            }
        }
    }

    /**
     * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". Closing
     * the reader also closes is.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file as text through convertStreamToString, which has already closed the
     * stream by the time fin.close runs.
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Body is built by CustomerSupportContext from logText and the reason, description and device
     * copied on continue.
     */
    String generateMessageBody() {
        return customerSupportContext.fillInUserInput(logText);
    }

    /**
     * Shows a non-cancelable alert with a single OK button on the top activity. The title is
     * optional, and nothing is shown when there is no top activity.
     */
    void showAlertWithMessage(String title, String message) {
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (null != topActivity) {
            AlertDialog.Builder alert = new AlertDialog.Builder(topActivity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            if (title != null) {
                alert.setTitle(title);
            }
            alert.show();
        }
    }

    /**
     * Posts the change to the UI thread, so callers on any thread may use it; enabled paints the
     * button red, disabled grey, and nothing happens when detached.
     */
    void setContinueButton(Boolean enabled) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (!enabled) {
                    continueButton.setEnabled(false);
                    continueButton.setColorNormalResId(R.color.onelink_medium_grey);
                } else {
                    continueButton.setEnabled(true);
                    continueButton.setColorNormalResId(R.color.oneLinkRed);
                }
            });
        }
    }
}
