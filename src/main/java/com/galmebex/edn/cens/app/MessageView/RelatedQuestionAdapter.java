/*
 * Renders a list of question labels as chips whose style reflects a parallel list of selected
 * flags. The adapter keeps the caller's own list objects, so the two lists must stay the same
 * length and index-aligned. For the "inquiry_to" source, a tap flips that chip's flag in the
 * caller's list and redraws every item. Every other source leaves the chips inert.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;

import java.util.List;

public class RelatedQuestionAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<String> questions;
  private List<Boolean> selectedStates;
  private String source;

  /**
   * No copies are made: questions and selectedStates are the caller's lists, and toggling writes
   * straight into selectedStates.
   */
  public RelatedQuestionAdapter(Context context, List<String> questions, List<Boolean> selectedStates, String source) {
    this.context = context;
    this.questions = questions;
    this.selectedStates = selectedStates;
    this.source = source;
  }

  /**
   * 加载ViewHolder
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType is ignored because every item uses the same chip layout.
    return createItemViewHolder(parent, viewType);
  }

  /**
   * ViewHolder绑定Item
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemView((RelatedQuestionViewHolder) holder, position);

  }

  /**
   * 加载ItemView
   */
  public RelatedQuestionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

    // Inflated with no parent, so the item gets no layout params from the RecyclerView.
    View view = View.inflate(context, R.layout.an_business_type_item, null);

    RelatedQuestionAdapter.RelatedQuestionViewHolder holder = new RelatedQuestionAdapter.RelatedQuestionViewHolder(view);

    return holder;
  }

  /**
   * 绑定ItemView
   */
  public void bindItemView(final RelatedQuestionAdapter.RelatedQuestionViewHolder holder, int position) {
    holder.label.setText(questions.get(position));

    // A true flag gives the dark filled background; false gives the white background with dark
    // border and a different text color.
    if (selectedStates.get(position)) {
      holder.label.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.an_item_frame_fillet_dark_grey_bg));
      holder.label.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color7));
    } else {
      holder.label.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.an_item_dark_grey_frame_fillet_white_bg));
      holder.label.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color9));
    }

    holder.label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is set on every bind, but only the "inquiry_to" source acts on taps.
        if (source.equals("inquiry_to")) {
          // The holder's current adapter position is read at tap time, because the position
          // captured at bind time can be stale after changes. NO_POSITION means the item is being
          // removed.
          int position = holder.getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          if (selectedStates.get(position)) {
            selectedStates.set(position, false);
          } else {
            selectedStates.set(position, true);
          }
          // A full rebind redraws the tapped chip with its new style.
          notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return questions.size();
  }

  public class RelatedQuestionViewHolder extends RecyclerView.ViewHolder {
    private TextView label;

    public RelatedQuestionViewHolder(View view) {
      super(view);
      label = (TextView) view.findViewById(R.id.an_business_type_txt);
    }
  }
}
