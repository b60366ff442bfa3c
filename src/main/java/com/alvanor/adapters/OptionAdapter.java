/*
 * Adds one view type for the four option models, all drawn from row_option and told apart only at
 * bind time. Binding fills the title, the optional icon, value and switch, then applies the
 * appStatus flag. Spacer and ad rows still come from BasicAdapter, which is why each method checks
 * the type first. Switch changes update the row model in place as well as the preference, so a
 * rebind shows what was saved.
 */
package com.alvanor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.R;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.models.OptionBoolean;
import com.alvanor.models.OptionHeader;
import com.alvanor.models.OptionHeaderBoolean;
import com.alvanor.models.OptionString;

import java.util.ArrayList;

/**
 * The settings list: headers, headers with a switch, rows with a switch and rows with a value. A
 * switch saves its row's id; a tap on a row hands its id to the OptionInterface. While the app is
 * off, every row but a plain header shows disabled and ignores its switch and taps.
 */
public class OptionAdapter extends BasicAdapter {

    public interface OptionInterface {
        void clickOnOption(String id);
    }

    /**
     * Follows the base class's 0 and 1 so the three types never clash.
     */
    static final int TYPE_OPTION = 2;

    private final OptionInterface mOptionInterface;
    private boolean appStatus = true;

    public OptionAdapter(ArrayList<Object> data, Context context, OptionInterface optionInterface) {
        super(data, context);
        mOptionInterface = optionInterface;
    }

    /**
     * Only stores the flag; rows already on screen keep their look until they are bound again, so
     * the caller has to notify the adapter.
     */
    public void setAppStatus(boolean appStatus) {
        this.appStatus = appStatus;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        // Checked before the base class, so option rows never fall through to the spacer type.
        if (item instanceof OptionHeader || item instanceof OptionHeaderBoolean
                || item instanceof OptionBoolean || item instanceof OptionString)
            return TYPE_OPTION;
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_OPTION)
            return super.onCreateViewHolder(parent, viewType);
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_option, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spacers and ad rows need no binding.
        if (getItemViewType(position) != TYPE_OPTION)
            return;

        Object item = mData.get(position);
        View row = holder.itemView;
        ImageView iconI = row.findViewById(R.id.iconI);
        TextView titleT = row.findViewById(R.id.titleT);
        TextView valueT = row.findViewById(R.id.valueT);
        SwitchCompat optionS = row.findViewById(R.id.optionS);

        boolean header = item instanceof OptionHeader || item instanceof OptionHeaderBoolean;
        Typeface font = header ? FontsHelper.getInstance(mContext).getFontBold() : FontsHelper.getInstance(mContext).getFontMain();
        titleT.setTypeface(font);
        valueT.setTypeface(font);

        // Left null or zero for whatever a model lacks: a plain header ends with no id, value,
        // switch state or icon.
        String id = null;
        String value = null;
        Boolean checked = null;
        int icon = 0;
        if (item instanceof OptionHeader) {
            titleT.setText(((OptionHeader) item).getTitle());
        } else if (item instanceof OptionHeaderBoolean) {
            OptionHeaderBoolean option = (OptionHeaderBoolean) item;
            id = option.getId();
            titleT.setText(option.getTitle());
            checked = option.getValue();
        } else if (item instanceof OptionBoolean) {
            OptionBoolean option = (OptionBoolean) item;
            id = option.getId();
            titleT.setText(option.getTitle());
            icon = option.getIcon();
            checked = option.getValue();
        } else {
            // Only an OptionString can reach here, since getItemViewType admits just the four
            // option types to this path.
            OptionString option = (OptionString) item;
            id = option.getId();
            titleT.setText(option.getTitle());
            icon = option.getIcon();
            value = option.getValue();
        }

        // An icon of 0 hides the image, so headers show none.
        iconI.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        iconI.setImageResource(icon);
        valueT.setVisibility(value != null ? View.VISIBLE : View.GONE);
        valueT.setText(value);

        // A final copy of id for the lambdas below, since id itself is reassigned above.
        String rowId = id;
        // Plain headers have no id, so they stay fully drawn even while the app is off; other rows
        // fade to 40% alpha.
        boolean enabled = appStatus || rowId == null;
        row.setAlpha(enabled ? 1f : 0.4f);

        // Cleared before setChecked so that a reused holder does not fire the previous row's
        // listener and save that row's id with this row's value.
        optionS.setOnCheckedChangeListener(null);
        optionS.setVisibility(checked != null ? View.VISIBLE : View.GONE);
        optionS.setEnabled(enabled);
        if (checked != null) {
            optionS.setChecked(checked);
            optionS.setOnCheckedChangeListener((button, isChecked) -> {
                // Keeps the model in step with the stored value so a rebind shows the new state.
                if (item instanceof OptionBoolean)
                    ((OptionBoolean) item).setValue(isChecked);
                else
                    ((OptionHeaderBoolean) item).setValue(isChecked);
                PreferencesManager.getInstance(mContext).setBooleanValue(rowId, isChecked);
            });
        }

        // Null when the row is disabled or a plain header, so such taps do nothing.
        row.setOnClickListener(enabled && rowId != null ? v -> mOptionInterface.clickOnOption(rowId) : null);
    }
}
