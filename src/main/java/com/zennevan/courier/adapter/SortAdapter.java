/*
 * Lists couriers grouped under letter headings and lets the user assign one order branch to a
 * courier. A heading letter appears only on the first row of its group, found by scanning for the
 * first entry with the same first letter. Tapping a row or ticking its box opens a ConfirmDialog;
 * confirming sends a distribution request through HttpForServer with this adapter's handler and
 * loading dialog. The handler then closes the hosting CourierActivity on the distribution success
 * code, so the context must be a BaseActivity for requests and a CourierActivity for that step.
 */
package com.zennevan.courier.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.activities.CourierActivity;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.SortModel;
import com.zennevan.courier.util.ConfirmDialog;
import com.zennevan.courier.util.LoadingDialog;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortModel> list = null;
    private Context mContext;
    private String order_branch_id;
    private LoadingDialog loadingDialog;
    /**
     * Set to the chosen courier's name on confirm and cleared to "" on cancel or untick.
     */
    private String currentName;

    /**
     * The list is kept by reference and order_branch_id is sent with every distribution request
     * from this adapter.
     */
    public SortAdapter(Context mContext, List<SortModel> list, String order_branch_id) {
        this.mContext = mContext;
        this.list = list;
        this.order_branch_id = order_branch_id;
        loadingDialog = new LoadingDialog();
    }

    /**
     * Swaps in a new list reference and redraws, so rows and section lookups use the new list at
     * once.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * No holder is used: child views are looked up again on every bind, and recycled views are
     * reused as they are.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        final SortModel mContent = list.get(position);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
        }
        final TextView tvTitle = (TextView) view.findViewById(R.id.title);
        final TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
        final View view_divider = view.findViewById(R.id.view_divider);

        final CheckBox ck_selected = (CheckBox) view.findViewById(R.id.ck_selected);
        // A recycled row's box starts unticked; unticking asks nothing of the old row's listener.
        ck_selected.setChecked(false);
        // Set while the row's confirmed dialog ticks the box, so the box's listener does not ask again.
        final boolean[] rowConfirmed = {false};
        // Tapping toggles the row. A ticked box is simply unticked. An unticked box asks first,
        // and the box is only ticked once the user confirms.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(ck_selected.isChecked()){
                ck_selected.setChecked(false);
                  currentName = "";
              }else {
                  final ConfirmDialog dialogExit = new ConfirmDialog(mContext, null, mContext.getResources().getString(R.string.dialog_ok), mContext.getResources().getString(R.string.dialog_cancel));
                  dialogExit.setIsReLoad(true);
                  dialogExit.setDesc("确定分配给"+mContent.getCourier_name()+"吗？");
                  dialogExit.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                      @Override
                      public void doConfirm() {
                          // onCheckedChanged runs inside setChecked, so the flag is raised just
                          // for that call and then lowered again. Without the reset, a later
                          // direct tick of the box would skip its dialog.
                          rowConfirmed[0] = true;
                          ck_selected.setChecked(true);
                          rowConfirmed[0] = false;
                          currentName = mContent.getCourier_name();
                          HttpForServer.getInstance().distributionOrder(((BaseActivity) mContext), mContent.getCourier_id(), order_branch_id, handler, loadingDialog);
                      }
                      @Override
                      public void doCancel() {
                          dialogExit.cancel();
                          ck_selected.setChecked(false);
                          currentName = "";
                      }
                  });
                  dialogExit.show();
              }
            }
        });
        // Only a tick made outside the row's confirmed dialog opens a dialog here. Unticking,
        // including the setChecked(false) in doCancel, asks nothing.
        ck_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked && !rowConfirmed[0]){
                   final ConfirmDialog dialogExit = new ConfirmDialog(mContext, null, mContext.getResources().getString(R.string.dialog_ok), mContext.getResources().getString(R.string.dialog_cancel));
                   dialogExit.setIsReLoad(true);
                   dialogExit.setDesc("确定分配给"+mContent.getCourier_name()+"吗？");
                   dialogExit.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                       @Override
                       public void doConfirm() {
                           currentName = mContent.getCourier_name();
                           HttpForServer.getInstance().distributionOrder(((BaseActivity) mContext), mContent.getCourier_id(), order_branch_id, handler, loadingDialog);
                       }
                       @Override
                       public void doCancel() {
                           dialogExit.cancel();
                           ck_selected.setChecked(false);
                           currentName = "";

                       }
                   });
                   dialogExit.show();
               }

            }
        });

        // The section is the character code of the first sort letter. For letters A, A, B:
        // position 2 has section 66 and getPositionForSection(66) returns 2, so the heading shows.
        // Position 1 has section 65, which maps to 0, so it gets a divider instead.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(mContent.getSortLetters());
            view_divider.setVisibility(View.GONE);

        } else {
            tvLetter.setVisibility(View.GONE);
            view_divider.setVisibility(View.VISIBLE);
        }

        // Rows with a null model or null name keep whatever title the recycled view already had.
        if (list.get(position) != null && list.get(position).getCourier_name() != null) {
            tvTitle.setText(list.get(position).getCourier_name());
        }

        return view;

    }

    /**
     * No section labels are offered; sections are plain character codes.
     */
    public Object[] getSections() {
        return null;
    }

    /**
     * Uses the first character exactly as stored, without upper-casing.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan comparing each entry's upper-cased first character. It returns the first match,
     * or -1 when no entry has that letter.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the first character after trimming and upper-cases it. For example, " zhang" gives
     * "Z", while "3x" gives "#" because only A to Z count as letters.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    /**
     * Only the distribution success code is handled: it finishes the CourierActivity hosting this
     * list. Other codes are ignored and the screen stays open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contast.FDM_DISTRIBUATE_SUCCESS:
                    ((CourierActivity)mContext).finish();
                    break;
            }
        }
    };

}
