/*
 * Draws a compact row of icons for a linkage's trigger conditions: the first three conditions each
 * get an icon, and when there are more than three, a fixed "more" image is added as a fourth item.
 * getItemCount caps the list and getItemViewType picks the holder by position, so the two must
 * agree: positions 0 to 2 are icons and position 3 is the more item. Icons come either from a URL
 * through Glide or from theme attributes chosen by condition type. Weather conditions look up
 * their icon in a weather type list that is loaded lazily and kept for later binds.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.R;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.WeatherValueBean;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WeatherTypeBean;

import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;
import app.scene.support.WeatherTypeLoader;

public final class ConditionAdapter extends BaseListAdapter<LinkageBean.LinkageCondition> {

    /**
     * Weather type table, loaded when the first weather condition is bound and then reused by
     * every holder of this adapter.
     */
    private List<WeatherTypeBean> weatherTypes;

    private static final int TYPE_ICON = 1;
    private static final int TYPE_MORE = 2;

    public ConditionAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_MORE gets an icon holder.
        if (viewType != TYPE_MORE) {
            return new ConditionIconHolder();
        } else {

            return new MoreConditionHolder();
        }
    }

    @Override
    public void setData(@Nullable List<LinkageBean.LinkageCondition> data) {
        super.setData(data);
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with five conditions getItemCount returns 4, so positions 0, 1 and 2 are icons
        // and position 3 is the more item; position 4 is never requested.
        if (position < 3) {
            return TYPE_ICON;
        } else {
            return TYPE_MORE;
        }
    }

    // At most three condition icons are shown, followed by one "more" item
    @Override
    public int getItemCount() {
        // With three or fewer conditions no position reaches 3, so every condition is shown and no
        // more item appears.
        if (getData() != null && getData().size() > 3) {
            return 4;
        } else {
            return super.getItemCount();

        }
    }

    public final class ConditionIconHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView = findViewById(com.veltaren.phone.R.id.linkage_icon);

        private ConditionIconHolder() {
            super(com.veltaren.phone.R.layout.item_linkage_icon);
        }

        @Override
        public void onBindView(int position) {
            LinkageBean.LinkageCondition linkageCondition = getItem(position);
            // Condition type 8 loads its icon from the condition's own image URL; the other types
            // use themed icons picked by the switch below.
            if (linkageCondition.getConditionType() == 8) {
                GlideApp.with(iconView)
                        .load(linkageCondition.getImageUrl())
                        .into(iconView);
            } else {
                // Types not listed here set no icon, so a recycled holder keeps the previous
                // item's icon.
                switch (linkageCondition.getConditionType()) {
                    case 1:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_condition_timing));
                        break;
                    case 2:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_temperature));
                        break;
                    case 3:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_humidity));
                        break;
                    case 4:
                        // A weather condition with no values gets no icon set.
                        if (linkageCondition.getWeatherKeyValue() != null) {
                            if (weatherTypes == null) {
                                // Loaded with the outer adapter's context, once per adapter
                                // instance.
                                weatherTypes = WeatherTypeLoader.loadWeatherTypes(ConditionAdapter.this.getContext());
                            }
                            // Show the icon of the first weather type that contains one of the condition's values
                            for (WeatherValueBean weatherValueChildrenBean : linkageCondition.getWeatherKeyValue()) {
                                for (WeatherTypeBean weatherTypeBean : weatherTypes) {
                                    for (WeatherValueBean value : weatherTypeBean.getValues()) {
                                        // The first matching value ends the whole bind through the
                                        // return below, so later values and weather types are not
                                        // checked.
                                        if (value.getValue() == weatherValueChildrenBean.getValue()) {
                                            // The weather type's image name is turned into an attr
                                            // resource id by name, then resolved against the theme
                                            // in the same way as the fixed icons.
                                            int id = AppApplication.getInstance().getResourceIdByName(weatherTypeBean.getImage(), "attr");
                                            iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(id));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_pm25));
                        break;
                    case 6:
                        // Sun position 1 gets the sunrise icon and 2 gets the sunset icon; any
                        // other value sets nothing.
                        switch (linkageCondition.getSunPositionType()) {
                            case 1:
                                iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_sunrise));
                                break;
                            case 2:
                                iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_sunset));
                                break;
                        }

                        break;
                    case 7:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_location));
                        break;
                    case 9:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_pir));
                        break;
                    case 10:
                        iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_intelligent_environment_pir2));
                        break;
                }
            }

        }

    }

    /**
     * The more item is built in code rather than inflated: a plain ImageView 10dp square, with
     * small left and top margins and the theme's more icon stretched to fit.
     */
    public final class MoreConditionHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private MoreConditionHolder() {
            // The item view is created with the outer adapter's context before its size and image
            // are set below.
            super(new ImageView(ConditionAdapter.this.getContext()));
            int w = getResources().getDimensionPixelSize(R.dimen.dp_10);
            int h = getResources().getDimensionPixelSize(R.dimen.dp_10);
            ImageView moreView = (ImageView) itemView;
            // RecyclerView.LayoutParams are used because this view is added directly to the
            // RecyclerView.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(w, h);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_3);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_13);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_13);
            moreView.setLayoutParams(layoutParams);
            moreView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(com.veltaren.phone.R.attr.icon_scene_more));
            moreView.setScaleType(ImageView.ScaleType.FIT_XY);
            moreView.setAdjustViewBounds(true);
        }

        /**
         * Nothing to bind, because the more item looks the same for every linkage.
         */
        @Override
        public void onBindView(int position) {
        }

    }

}
