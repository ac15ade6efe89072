/*
 * Hosts several button layouts inflated from one layout resource and shows only the one that
 * matches the key count. It forwards their clicks to a single listener under one global key
 * numbering. Where a child view covers only part of a layout, its IDs are shifted: the seven-key
 * layout's two single buttons report 1 and 2, and its five-key part is offset by two. Key names
 * live in ten public fields filled by setKeyName or setKeyInfos, and applyKeyNames pushes them to
 * labels only for the three- and nine-key layouts.
 */
package com.veltaren.phone.widget.btnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.phone.R;

import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import java.util.List;

public class TotalBtnView extends ConstraintLayout {

    private OneButtonView oneKeyView;
    private OneTwoThreeFourSixEightNineButtonView twoKeyView;
    private OneTwoThreeFourSixEightNineButtonView threeKeyView;

    private OneButtonView firstKeyView7;
    private OneButtonView secondKeyView7;
    private FiveButtonView fiveKeyView;
    private OneTwoThreeFourSixEightNineButtonView view9Keys;
    private OneButtonView view10Key1;

    private Group group7Keys, group9Keys;

    private OnBtnClickListener clickListener;
    private OnBtnLongClickListener longClickListener;

    private int keyCount;

    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here. Each key name starts as this localized default.
     */
    public String defaultKeyName = getContext().getString(R.string.custom_name);
    public String keyName1 = defaultKeyName;
    public String keyName2 = defaultKeyName;
    public String keyName3 = defaultKeyName;
    public String keyName4 = defaultKeyName;
    public String keyName5 = defaultKeyName;
    public String keyName6 = defaultKeyName;
    public String keyName7 = defaultKeyName;
    public String keyName8 = defaultKeyName;
    public String keyName9 = defaultKeyName;
    public String keyName10 = defaultKeyName;

    public TotalBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set before inflation because initViews ends by applying it; setKeyCount does nothing to
        // the views while oneKeyView is still null.
        keyCount = 2;
        LayoutInflater.from(getContext()).inflate(R.layout.total_btn_view, this, true);
        initViews();
    }

    public TotalBtnView(@NonNull Context context) {
        this(context, null);
    }

    public TotalBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TotalBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initViews() {
        group9Keys = findViewById(R.id.btn_view10_ly);
        view9Keys = findViewById(R.id.btn_view10_9);
        view10Key1 = findViewById(R.id.btn_view10_1);

        group7Keys = findViewById(R.id.btn_view7_ly);
        fiveKeyView = findViewById(R.id.btn_view7_5);
        secondKeyView7 = findViewById(R.id.btn_view7_2);
        firstKeyView7 = findViewById(R.id.btn_view7_1);

        threeKeyView = findViewById(R.id.btn_view3);
        twoKeyView = findViewById(R.id.btn_view2);
        oneKeyView = findViewById(R.id.btn_view1);

        setKeyCount(keyCount);
    }

    /**
     * Hides every layout, then shows the one for 1, 2, 3, 7 or 9 keys; any other count leaves all
     * of them hidden. It does not reapply key names.
     */
    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
        if (oneKeyView != null) {
            oneKeyView.setVisibility(GONE);
            twoKeyView.setVisibility(GONE);
            threeKeyView.setVisibility(GONE);

            group7Keys.setVisibility(GONE);
            group9Keys.setVisibility(GONE);

            if (keyCount == 1) {
                oneKeyView.setVisibility(VISIBLE);
            } else if (keyCount == 2) {
                twoKeyView.setVisibility(VISIBLE);
            } else if (keyCount == 3) {
                threeKeyView.setVisibility(VISIBLE);
            } else if (keyCount == 7) {
                group7Keys.setVisibility(VISIBLE);
            } else if (keyCount == 9) {
                group9Keys.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A null listener is ignored and keeps the previous one.
     */
    public void setOnBtnClickListener(OnBtnClickListener clickListener) {
        if (clickListener == null) return;
        this.clickListener = clickListener;
        view9Keys.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // Shifts the nine-key child's IDs up by one, since key 1 of this layout is the
                // separate view10Key1. A child ID n reaches the caller as n + 1.
                clickListener.onBtnClick(btnID + 1);
            }
        });

        fiveKeyView.setOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onBtnClick(int btnID) {
                // Shifts by two, since firstKeyView7 and secondKeyView7 report keys 1 and 2.
                clickListener.onBtnClick(btnID + 2);
            }
        });

        // The two- and three-key views report their IDs unchanged.
        threeKeyView.setOnBtnClickListener(this.clickListener);
        twoKeyView.setOnBtnClickListener(this.clickListener);

        oneKeyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onBtnClick(1);
            }
        });

        firstKeyView7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onBtnClick(1);
            }
        });

        secondKeyView7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onBtnClick(2);
            }
        });

        view10Key1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onBtnClick(1);
            }
        });
    }

    /**
     * Only the nine-key child, shifted by one, and the three-key child forward long clicks; a null
     * listener is ignored.
     */
    public void setOnBtnLongClickListener(OnBtnLongClickListener longClickListener) {
        if (longClickListener == null) return;
        this.longClickListener = longClickListener;
        view9Keys.setOnBtnLongClickListener(new OnBtnLongClickListener() {
            @Override
            public void onBtnLongClick(int btnID) {
                longClickListener.onBtnLongClick(btnID + 1);
            }
        });
        threeKeyView.setOnBtnLongClickListener(this.longClickListener);
    }

    /**
     * Only the three-key layout, using names 1 to 3, and the nine-key child, using names 2 to 10,
     * get labels. For the other counts, names are stored but not shown here.
     */
    private void applyKeyNames() {
        switch (keyCount) {
            case 1:
            case 2:
                break;
            case 3:
                threeKeyView.setLabels3(keyName1, keyName2, keyName3);
                break;
            case 7:
                break;
            case 9:
                view9Keys.setLabels9(keyName2, keyName3, keyName4, keyName5, keyName6, keyName7, keyName8, keyName9, keyName10);
                break;
            default:
                break;
        }
    }

    /**
     * An unknown key ID changes no field, but the names are still reapplied.
     */
    public void setKeyName(String keyID, String keyName) {
        switch (keyID) {
            case "1":
                keyName1 = keyName;
                break;
            case "2":
                keyName2 = keyName;
                break;
            case "3":
                keyName3 = keyName;
                break;
            case "4":
                keyName4 = keyName;
                break;
            case "5":
                keyName5 = keyName;
                break;
            case "6":
                keyName6 = keyName;
                break;
            case "7":
                keyName7 = keyName;
                break;
            case "8":
                keyName8 = keyName;
                break;
            case "9":
                keyName9 = keyName;
                break;
            case "10":
                keyName10 = keyName;
                break;
        }
        applyKeyNames();
    }

    /**
     * Entries are applied in list order, so a repeated key index keeps the last name. An empty
     * list still reapplies the current names.
     */
    public void setKeyInfos(List<DeviceCustomKeyBean.KeyData> keyInfos) {
        for (DeviceCustomKeyBean.KeyData keyData : keyInfos) {
            String keyID = keyData.getKeyIndex();

            switch (keyID) {
                case "1":
                    keyName1 = keyData.getKeyName();
                    break;
                case "2":
                    keyName2 = keyData.getKeyName();
                    break;
                case "3":
                    keyName3 = keyData.getKeyName();
                    break;
                case "4":
                    keyName4 = keyData.getKeyName();
                    break;
                case "5":
                    keyName5 = keyData.getKeyName();
                    break;
                case "6":
                    keyName6 = keyData.getKeyName();
                    break;
                case "7":
                    keyName7 = keyData.getKeyName();
                    break;
                case "8":
                    keyName8 = keyData.getKeyName();
                    break;
                case "9":
                    keyName9 = keyData.getKeyName();
                    break;
                case "10":
                    keyName10 = keyData.getKeyName();
                    break;
            }
        }
        applyKeyNames();
    }
}
