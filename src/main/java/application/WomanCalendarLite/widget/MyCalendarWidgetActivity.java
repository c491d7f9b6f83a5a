/*
 * A settings screen for a home-screen clock widget: the user picks a border, a clock face, a label
 * icon set, a transparency level and a click toggle, and sees a preview drawn over the current
 * wallpaper. Each choice goes into its own SharedPreferences file through the static save/get
 * pairs at the end of the class, and after each change widgetUpdate calls
 * MyCalendarWidget.updateAppWidget for every placed widget. onCreate binds views and listeners and
 * applies the saved clock face; onResume posts a runnable that fills the picker lists once and
 * restores the saved alpha and border. Each picker dialog posts the chosen position to the
 * main-thread handler and dismisses itself through the shared dialog field.
 */
package application.WomanCalendarLite.widget;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import application.WomanCalendarLite.R;
import application.womancalendarlite.widget.DrawParentActivity;
import application.womancalendarlite.widget.MyCalendarWidget;
import application.womancalendarlite.widget.MyWatchWorker;

import java.util.ArrayList;
import java.util.List;

public class MyCalendarWidgetActivity extends DrawParentActivity {

    /**
     * Each setting lives in a separate SharedPreferences file named by the first constant of a
     * pair, under the key named by the second; the static helpers near the end of the class are
     * the only code here that reads or writes them.
     */
    private static String PREF_APLHA = "PREF_APLHA";
    private static String PREF_APLHA_KEY = "PREF_ALPHA_KEY";

    private static String PREF_CLOCK_FACE = "PREF_CLOCK_FACE";
    private static String PREF_CLOCK_FACE_KEY = "PREF_CLOCK_FACE_KEY";

    private static String PREF_CLICK = "PREFS_CLICK";
    private static String PREF_CLICK_KEY = "PREF_CLICK_KEY";

    private static String PREF_BORDER = "PREFS_BORDER";
    private static String PREF_BORDER_KEY = "PREF_BORDER_KEY";

    private static String PREF_LABEL = "PREF_LABEL";
    private static String PREF_LABEL_KEY = "PREF_LABEL_KEY";

    ImageView border;
    SeekBar seekBar;
    /**
     * Full-size border drawables. A position picked in the border grid indexes both this array and
     * clock_img_previews, so the two arrays must list borders in the same order.
     */
    TypedArray imgs;
    /**
     * Full-size clock face drawables, indexed by the position picked in the face grid, which is
     * built from clock_faces_previews.
     */
    TypedArray clockFacesImgs;
    TypedArray clock_img_previews;
    TypedArray clock_faces_previews;
    ImageView clockFace;
    /**
     * Current face bitmap. It starts as clk0 and is replaced on each face selection, and drawClock
     * builds every preview from it.
     */
    Bitmap clockBitmap;
    MyWatchWorker mww;
    /**
     * Transparency from 0 to 255, loaded from preferences in onResume and changed by the seek bar;
     * drawClock passes it to mww.
     */
    int alpha = 255;
    /**
     * Resource id of the chosen border drawable; drawBorder hides the border view while it is -1.
     */
    int selectedBorderClockId = -1;
    int selectClockFaceImgId;
    Button selectClockButton;
    Button selectClockFaceButton;
    Button labels;
    CheckBox clickCb;
    ImageView homeScreen;
    Handler handler;
    TextView t1, t2, t3, t4;
    /**
     * The picker that is currently open. The item click listeners dismiss it through this field,
     * so builder.show() must assign it before any item can be clicked.
     */
    AlertDialog dialog;
    /**
     * Border grid entries. Entry 0 shows the current full-size clock face instead of a border
     * preview, and selectClockFaceItem keeps that entry in step with the chosen face.
     */
    List<RowItem> rowItems = new ArrayList<RowItem>();
    List<RowItem2> rowLabelsItems = new ArrayList<RowItem2>();
    List<RowItem> rowItems1 = new ArrayList<RowItem>();

    /**
     * A value of -1 makes the matching getter at the end of the class fall back to an integer
     * resource.
     */
    private static int selectBorderDefaultPosition = -1;
    private static int selectClockFaceDefaultPosition = -1;
    private static int selectLabelsDefaultPosition = -1;

    /**
     * Used only by deleteTitlePref, which removes one per-widget entry from the PREFS_NAME file.
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREFS_NAME = "work.example.myapplication.widget3.MyCalendarWidget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*set content view*/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_calendar_widget);

        /*find views*/
        border = (ImageView) findViewById(R.id.border);
        homeScreen = (ImageView) findViewById(R.id.homesreenImage);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        /*get border and clock face images */
        imgs = getResources().obtainTypedArray(R.array.clock_border_drawables);
        clockFacesImgs = getResources().obtainTypedArray(R.array.clock_face_drawables);
        clock_img_previews = getResources().obtainTypedArray(R.array.clock_border_drawables_preview);
        clock_faces_previews = getResources().obtainTypedArray(R.array.clock_face_drawables_preview);
        clockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clk0);

        clickCb = (CheckBox) findViewById(R.id.clickCb);
        clockFace = (ImageView) findViewById(R.id.imageViewClock);
        // Helper whose drawWatchFace is called by drawClock on each preview bitmap.
        mww = MyWatchWorker.createWatchWorkerForWidget(MyCalendarWidgetActivity.this);
        handler = new Handler(getMainLooper());
        // Until onResume restores the saved position, the first border is the default.
        selectedBorderClockId = imgs.getResourceId(0, -1);
        t1 = (TextView) findViewById(R.id.t1);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        t4 = (TextView) findViewById(R.id.t4);
        Button ok_button = (Button) findViewById(R.id.ok_action);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every setting is saved at the moment it changes, so the OK button only shows a
                // message and closes the screen.
                Toast.makeText(MyCalendarWidgetActivity.this, R.string.set_widget_message, Toast.LENGTH_SHORT).show();
                MyCalendarWidgetActivity.this.onBackPressed();
            }
        });
        /* set  view's parameters */
        setButtonClockDialog();
        setButtonClockFaceDialog();
        setLabelsDialog();
        setSeekBar();
        setClickCb();
    }

    /**
     * Builds the label rows only once, guarded by the list size. labels_array holds references to
     * nested typed arrays. From each nested array only entries 2, 3 and 4 are used, as the flow,
     * fertile and ovulation images, and entries 0 and 1 are ignored. A reference of 0 is skipped,
     * so list positions count only valid references. For example, if the second of three
     * references is 0, the third set ends up at position 1.
     */
    void createListOfLabels() {
        if (rowLabelsItems.size() <= 0) {
            Resources res = getResources();
            TypedArray ta = res.obtainTypedArray(R.array.labels_array);
            for (int i = 0; i < ta.length(); i++) {
                int id = ta.getResourceId(i, 0);
                if (id > 0) {
                    TypedArray typedArray = res.obtainTypedArray(id);
                    // The item is added before it is filled; because the list holds the same
                    // object, later setter calls still show up. Ids that are never set stay 0.
                    RowItem2 item = new RowItem2();
                    rowLabelsItems.add(item);
                    for (int j = 0; j < typedArray.length(); j++) {
                        int resID = typedArray.getResourceId(j, 0);
                        switch (j) {
                            case 2:
                                item.setFlowImageId(resID);
                                break;
                            case 3:
                                item.setFertileImageId(resID);
                                break;
                            case 4:
                                item.setOvulationImageId(resID);
                                break;
                        }
                    }
                    typedArray.recycle();
                }
            }
            ta.recycle();
        }
    }

    /**
     * Builds the face rows once, one row per preview in the same order, so a grid position can be
     * used directly as an index into clockFacesImgs.
     */
    void createListOfClockFaces() {
        if (rowItems1.size() <= 0) {
            for (int i = 0; i < clock_faces_previews.length(); i++) {
                RowItem item = new RowItem(clock_faces_previews.getResourceId(i, -1), "");
                rowItems1.add(item);
            }
        }
    }

    /**
     * Builds the border rows once. Slot 0 shows the full-size drawable of the saved clock face
     * taken from clockFacesImgs, and every other slot shows the border preview at the same index.
     */
    void createListOfWatches() {
        if (rowItems.size() <= 0) {
            for (int i = 0; i < clock_img_previews.length(); i++) {
                int imageId;
                if (i == 0) {
                    imageId = clockFacesImgs.getResourceId(MyCalendarWidgetActivity.getClockFaceFromPref(getBaseContext()), 0);
                } else {
                    imageId = clock_img_previews.getResourceId(i, -1);
                }
                RowItem item = new RowItem(imageId, "");
                rowItems.add(item);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the main looper so that list building, the wallpaper preview and the redraw
        // run after onResume has returned.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                createListOfWatches();
                createListOfClockFaces();
                createListOfLabels();
                drawHomeScreen();
                alpha = MyCalendarWidgetActivity.getAlphaFromPref(MyCalendarWidgetActivity.this);
                // setProgress fires onProgressChanged, but that handler ignores 0 and 255, so the
                // transparency is also applied directly on the next line.
                seekBar.setProgress(alpha);
                setTransparency(alpha);
                int position = MyCalendarWidgetActivity.getBorderPositionFromPref(MyCalendarWidgetActivity.this);
                // selectItem saves the border position again, redraws, and updates the widget each
                // time the screen resumes.
                selectItem(position);
            }
        });
        boolean isClick = MyCalendarWidgetActivity.getClickFromPref(this);
        // If the saved value differs from the box's current state, the listener set in onCreate
        // fires and saves the value again and updates the widget.
        clickCb.setChecked(isClick);
    }

    /**
     * Looks up the border drawable at pos in a freshly obtained array that is released after use.
     * It returns -1 when the entry has no resource id or when the resource lookup throws
     * NotFoundException, which is printed and swallowed.
     */
    public static int getSelectedBorderClockId(Context context, int pos) {
        int clockId = -1;
        try {
            TypedArray imgs = context.getResources().obtainTypedArray(R.array.clock_border_drawables);
            clockId = imgs.getResourceId(pos, -1);
            imgs.recycle();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return clockId;
    }

    /**
     * Puts the current wallpaper behind the preview, so the clock is shown as it would look on the
     * home screen.
     */
    void drawHomeScreen() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        homeScreen.setImageDrawable(wallpaperDrawable);
    }

    /**
     * The face and the border always get the same alpha, so they fade together.
     */
    void setTransparency(int progress) {
        clockFace.setAlpha(progress);
        border.setAlpha(progress);
    }

    void setClickCb() {
        clickCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // isChecked is final so the posted runnable can capture it; the save and the
                // widget refresh run on the handler after the callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyCalendarWidgetActivity.saveClickToPref(getBaseContext(), isChecked);
                        MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
                    }
                });
            }
        });
    }

    void setSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview follows only values strictly between 0 and 255. Reaching either end
                // leaves the preview at the last in-range value, while onStopTrackingTouch saves
                // the bar's raw progress, which can be 0 or 255.
                if (progress < 255 && progress > 0) {
                    alpha = progress;
                    setTransparency(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MyCalendarWidgetActivity.saveAlphaToPref(getBaseContext(), seekBar.getProgress());
                MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
            }
        });
        // Tints the track and the thumb white. The thumb tint needs API 16, because getThumb only
        // exists from that level.
        int myColor = 0xFFFFFFFF;
        seekBar.getProgressDrawable().setColorFilter(myColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= 16)
            seekBar.getThumb().setColorFilter(myColor, PorterDuff.Mode.SRC_IN);
    }

    void setButtonClockFaceDialog() {
        selectClockFaceButton = (Button) findViewById(R.id.selectClockFace);
        selectClockFaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClockFaceDialog();
            }
        });

        // Applies the saved face at startup, which also redraws the clock and border and updates
        // the widget.
        int pos = MyCalendarWidgetActivity.getClockFaceFromPref(this);
        selectClockFaceItem(pos);
    }

    /**
     * The whole dialog setup sits inside a try block; any exception is printed, and no dialog is
     * shown.
     */
    void createClockFaceDialog() {
        try {
            AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
            LayoutInflater inflater = this.getLayoutInflater();
            final View view = inflater.inflate(R.layout.selectedialogclock, null);
            builder.setView(view);
            final GridView lv = (GridView) view.findViewById(R.id.multiList);
            MyArrayAdapter adapter = new MyArrayAdapter(this, R.layout.list_item, rowItems1);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The selection is posted, so dismiss runs first and the redraw happens
                    // afterwards on the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectClockFaceItem(position);
                        }
                    });
                    dialog.dismiss();
                }
            });

            // Cancel only closes the dialog and leaves every preference as it was.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setLabelsDialog() {
        labels = (Button) findViewById(R.id.labels);
        labels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLabelsDialog();
            }
        });

        // getLabelsFromPref already falls back to the default, so this branch runs only when -1
        // was saved or when the default resource itself is -1.
        int label = getLabelsFromPref(this);
        if (label == -1) {
            label = MyCalendarWidgetActivity.getSelectLabelsDefaultPosition(getBaseContext());
            selectLabelItem(label);
        }
    }

    void setButtonClockDialog() {
        selectClockButton = (Button) findViewById(R.id.selectClocks);
        selectClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClockDialog();
            }
        });
    }

    /**
     * Holds the three drawable ids for one label-set row; any id that is not set stays 0.
     */
    class RowItem2 {
        private int flowImageId;
        private int fertileImageId;
        private int ovulationImageId;

        public int getFlowImageId() {
            return flowImageId;
        }

        public void setFlowImageId(int flowImageId) {
            this.flowImageId = flowImageId;
        }

        public int getFertileImageId() {
            return fertileImageId;
        }

        public void setFertileImageId(int fertileImageId) {
            this.fertileImageId = fertileImageId;
        }

        public int getOvulationImageId() {
            return ovulationImageId;
        }

        public void setOvulationImageId(int ovulationImageId) {
            this.ovulationImageId = ovulationImageId;
        }
    }

    /**
     * Same pattern as the clock face picker, but a ListView over the label rows, and without a
     * surrounding try block.
     */
    void createLabelsDialog() {
        AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.selectedialog2, null);
        builder.setView(view);
        final ListView lv = (ListView) view.findViewById(R.id.multiList);
        MyArrayAdapter2 adapter = new MyArrayAdapter2(this, R.layout.list_label_item, rowLabelsItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectLabelItem(position);
                    }
                });
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    /**
     * Border picker over rowItems; a click calls selectItem with the grid position.
     */
    void createClockDialog() {
        AlertDialog.Builder builder = createDialogAndSetParametersDependsFromSDK();
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.selectedialogclock, null);
        builder.setView(view);
        final GridView lv = (GridView) view.findViewById(R.id.multiList);
        MyArrayAdapter adapter = new MyArrayAdapter(this, R.layout.list_item, rowItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectItem(position);
                    }
                });
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    /**
     * Saves the position first, then decodes the full-size face into clockBitmap and updates
     * border slot 0 so the border grid shows the new face. The size check covers the call from
     * onCreate, which runs before onResume has filled rowItems. Any exception is printed, and the
     * saved position stays in place.
     */
    void selectClockFaceItem(int position) {
        try {
            MyCalendarWidgetActivity.saveClockFaceToPref(this, position);
            selectClockFaceImgId = clockFacesImgs.getResourceId(position, 0);
            clockBitmap = BitmapFactory.decodeResource(getResources(), selectClockFaceImgId);
            if (rowItems != null && rowItems.size() > 0) {
                rowItems.get(0).setImageId(selectClockFaceImgId);
            }
            drawClock(false);
            drawBorder();
            MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("here exception ---- >>>> ");
        }
    }

    /**
     * Label sets have no local preview; this saves the choice, redraws the clock and border, and
     * asks the widget to redraw.
     */
    void selectLabelItem(int position) {
        MyCalendarWidgetActivity.saveLabelsToPref(this, position);
        drawClock(false);
        drawBorder();
        MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
    }

    /**
     * Position 0 or 1 selects the large face and hides t1 to t4, and position 1 also draws the
     * face in minimal mode. Any other position shows the four texts and draws the full face. For
     * example, position 3 takes entry 3 of clock_border_drawables, shows t1 to t4, and passes 255
     * to setAlpha in drawClock.
     */
    void selectItem(int position) {
        try {
            MyCalendarWidgetActivity.saveBorderPositionToPref(getBaseContext(), position);
            selectedBorderClockId = MyCalendarWidgetActivity.getSelectedBorderClockId(this, position);
            switch (position) {
                case 0:
                    setClockFaceSize(true);
                    drawClock(false);
                    break;
                case 1:
                    setClockFaceSize(true);
                    drawClock(true);
                    break;
                default:
                    setClockFaceSize(false);
                    drawClock(false);
                    break;
            }
            drawBorder();
            MyCalendarWidgetActivity.widgetUpdate(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only effect is on the visibility of the four text views: they are hidden for the large
     * face and shown otherwise.
     */
    void setClockFaceSize(boolean isBig) {
        int visibleOrNo;
        if (isBig) {
            visibleOrNo = View.GONE;
            t1.setVisibility(visibleOrNo);
            t2.setVisibility(visibleOrNo);
            t3.setVisibility(visibleOrNo);
            t4.setVisibility(visibleOrNo);
        } else {
            visibleOrNo = View.VISIBLE;
            t1.setVisibility(visibleOrNo);
            t2.setVisibility(visibleOrNo);
            t3.setVisibility(visibleOrNo);
            t4.setVisibility(visibleOrNo);
        }
    }

    /**
     * Uses the themed builder only on API 11 and up, where the constructor that takes a theme
     * exists.
     */
    public AlertDialog.Builder createDialogAndSetParametersDependsFromSDK() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 11)
            builder = new AlertDialog.Builder(this, R.style.MyAppTheme2);
        else
            builder = new AlertDialog.Builder(this);
        return builder;
    }

    void drawBorder() {
        System.out.println("selectedBorderClockId = " + selectedBorderClockId);
        if (selectedBorderClockId == -1) {
            border.setVisibility(View.GONE);
        } else {
            border.setVisibility(View.VISIBLE);
            // The decoded border is copied into a mutable ARGB_8888 bitmap before it is shown.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), selectedBorderClockId);
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            border.setImageBitmap(mutableBitmap);
        }
    }

    /**
     * One grid cell: an image id and a title. Every row in this class is built with an empty
     * title, which toString returns.
     */
    class RowItem {
        private int imageId;
        private String title;

        public RowItem(int imageId, String title) {
            this.imageId = imageId;
            this.title = title;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Grid adapter for RowItem. The layout id passed to the constructor only goes to ArrayAdapter,
     * since getView always inflates list_item itself.
     */
    class MyArrayAdapter extends ArrayAdapter {

        Context context;

        public MyArrayAdapter(Context context, int resourceId, List<RowItem> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        /*private view holder class*/
        private class ViewHolder {
            ImageView imageView;
        }

        /**
         * A new view is inflated only when convertView is null; a recycled view gets its ImageView
         * back from the tag, and only the image resource is reset.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            RowItem rowItem = (RowItem) getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.imageView.setImageResource(rowItem.getImageId());
            return convertView;
        }
    }

    /**
     * List adapter for label sets; each row shows the flow, fertile and ovulation images of one
     * RowItem2.
     */
    class MyArrayAdapter2 extends ArrayAdapter {

        Context context;

        public MyArrayAdapter2(Context context, int resourceId, List<RowItem2> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        /*private view holder class*/
        private class ViewHolder {
            ImageView flowImageView;
            ImageView fertileImageView;
            ImageView ovulationImageView;
        }

        /**
         * Same recycling scheme as MyArrayAdapter, with three ImageViews held in the tag; all
         * three images are reset on every bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            RowItem2 rowItem = (RowItem2) getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_label_item, null);
                holder = new ViewHolder();
                holder.flowImageView = (ImageView) convertView.findViewById(R.id.flow);
                holder.fertileImageView = (ImageView) convertView.findViewById(R.id.fertlity);
                holder.ovulationImageView = (ImageView) convertView.findViewById(R.id.ovul);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.flowImageView.setImageResource(rowItem.getFlowImageId());
            holder.fertileImageView.setImageResource(rowItem.getFertileImageId());
            holder.ovulationImageView.setImageResource(rowItem.getOvulationImageId());
            return convertView;
        }
    }

    /**
     * Passes 0 to the inherited setAlpha in minimal mode and 255 otherwise, hands the result and
     * the current transparency to mww.drawWatchFace, and then shows the result in the face view.
     */
    public void drawClock(boolean isMinimal) {
        int alphaValue = isMinimal ? 0 : 255;
        Bitmap newBitmap = setAlpha(clockBitmap, alphaValue, MyCalendarWidgetActivity.this);
        mww.drawWatchFace(newBitmap, alpha);
        clockFace.setImageBitmap(newBitmap);
    }

    /**
     * Refreshes every placed instance of the MyCalendarWidget provider; if none are placed, the id
     * array is empty and nothing happens.
     */
    public static void widgetUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MyCalendarWidget.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            MyCalendarWidget.updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * apply writes to disk in the background. The border and label setters use commit, which waits
     * for the write to finish; both update the in-memory values at once.
     */
    public static void saveAlphaToPref(Context context, int alpha) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(MyCalendarWidgetActivity.PREF_APLHA, 0).edit();
        prefs.putInt(PREF_APLHA_KEY, alpha);
        prefs.apply();
    }

    /**
     * Returns 255, fully opaque, when no value has been saved.
     */
    public static int getAlphaFromPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_APLHA, 0);
        int alpha = prefs.getInt(PREF_APLHA_KEY, 255);
        return alpha;
    }

    public static void saveBorderPositionToPref(Context context, int pos) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_BORDER, 0).edit();
        prefs.putInt(PREF_BORDER_KEY, pos);
        prefs.commit();
    }

    /**
     * A stored position outside the border array is replaced by the default. For example, a stored
     * 7 with five borders gives the default position, which is itself not range-checked.
     */
    public static int getBorderPositionFromPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_BORDER, 0);
        int position = prefs.getInt(PREF_BORDER_KEY, MyCalendarWidgetActivity.getSelectBorderDefaultPosition(context));
        if (!MyCalendarWidgetActivity.checkRange(context, position)) {
            position = MyCalendarWidgetActivity.getSelectBorderDefaultPosition(context);
        }
        return position;
    }

    /**
     * Checks the position against the length of clock_border_drawables and prints both numbers.
     */
    private static boolean checkRange(Context context, int position) {
        TypedArray arr = context.getResources().obtainTypedArray(R.array.clock_border_drawables);
        System.out.println("arr.length = " + arr.length());
        System.out.println("position  = " + position);
        boolean inRange = position >= 0 && position < arr.length();
        arr.recycle();
        return inRange;
    }

    public static void saveClickToPref(Context context, boolean isClick) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_CLICK, 0).edit();
        prefs.putBoolean(PREF_CLICK_KEY, isClick);
        prefs.apply();
    }

    public static boolean getClickFromPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_CLICK, 0);
        // The click option is on unless it has been saved as off.
        boolean isClick = pref.getBoolean(PREF_CLICK_KEY, true);
        return isClick;
    }

    public static void saveClockFaceToPref(Context context, int position) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_CLOCK_FACE, 0).edit();
        prefs.putInt(PREF_CLOCK_FACE_KEY, position);
        prefs.apply();
    }

    /**
     * Unlike the border getter, this one does not range-check the stored position.
     */
    public static int getClockFaceFromPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CLOCK_FACE, 0);
        int position = prefs.getInt(PREF_CLOCK_FACE_KEY, MyCalendarWidgetActivity.getSelectClockFaceDefaultPosition(context));
        return position;
    }

    public static int getLabelsFromPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_LABEL, 0);
        int label = pref.getInt(PREF_LABEL_KEY, MyCalendarWidgetActivity.getSelectLabelsDefaultPosition(context));
        return label;
    }

    public static void saveLabelsToPref(Context context, int position) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_LABEL, 0).edit();
        editor.putInt(PREF_LABEL_KEY, position);
        editor.commit();
    }

    /**
     * Removes the key formed as "appwidget_" plus the widget id, for example "appwidget_42" for id
     * 42.
     */
    public static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }

    public static int getSelectBorderDefaultPosition(Context context) {
        // Each of these three getters returns its static override unless that is still -1, in
        // which case it reads the matching integer resource.
        return selectBorderDefaultPosition == -1 ? context.getResources().getInteger(R.integer.selectBorderDefaultPosition) : selectBorderDefaultPosition;
    }

    public static int getSelectClockFaceDefaultPosition(Context context) {
        return selectClockFaceDefaultPosition == -1 ? context.getResources().getInteger(R.integer.selectClockFaceDefaultPosition) : selectClockFaceDefaultPosition;
    }

    public static int getSelectLabelsDefaultPosition(Context context) {
        return selectLabelsDefaultPosition == -1 ? context.getResources().getInteger(R.integer.selectLabelsDefaultPosition) : selectLabelsDefaultPosition;
    }
}
