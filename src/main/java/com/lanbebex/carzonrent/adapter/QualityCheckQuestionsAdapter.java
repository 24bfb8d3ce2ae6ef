/*
 * Renders each question of a quality check screen as a numbered row whose input widget depends on
 * the question type. Type 1 shows free text, type 2 a yes/no switch, and type 3 a spinner of
 * answer choices; any other type shows only the question text. Each bind restores any previously
 * filled answer into the widget and attaches a listener that writes the user's input back into
 * that question's model through setFilledAnswer. This means the models, not the views, hold the
 * answers. The tick image marks a question as attempted.
 */
package com.lanbebex.carzonrent.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.VehicleQualityCheckActivity;
import com.lanbebex.carzonrent.fragment.QualityCheckQueFragment;
import com.lanbebex.carzonrent.model.VehicleQualityCheckQueModel;
import com.lanbebex.carzonrent.model.VehicleQualityCheckScreenModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the quality check questions and stores the
 * filled answers in the question models.
 */
public class QualityCheckQuestionsAdapter extends RecyclerView.Adapter<QualityCheckQuestionsAdapter.ViewHolder> {

    private final QualityCheckQueFragment.OnQueListFragmentInteractionListener mListener;
    private VehicleQualityCheckActivity mContext;
    private VehicleQualityCheckScreenModel questionsScreenObj;
    private List<VehicleQualityCheckQueModel> mQuestionsList;

    public QualityCheckQuestionsAdapter(VehicleQualityCheckActivity context, VehicleQualityCheckScreenModel screenObj, QualityCheckQueFragment.OnQueListFragmentInteractionListener listener) {
        mContext = context;
        questionsScreenObj = screenObj;
        // Rows are read from and answers written into this list, obtained from the screen model
        // once in the constructor.
        mQuestionsList = questionsScreenObj.getQuestions();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quality_check_que_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Numbering is 1-based: position 0 shows "1)".
        holder.tvQuestionNumber.setText((position + 1) + ")");
        holder.tvQuestionContent.setText(mQuestionsList.get(position).getQuestionText());

        switch (mQuestionsList.get(position).getQuestionType()) {
            case 1: //Free Text
                holder.llYesNo.setVisibility(View.GONE);
                holder.etFreeText.setVisibility(View.VISIBLE);
                holder.spinnerQualityCheck.setVisibility(View.GONE);
                // An attempted question shows its saved text with the tick. Otherwise a non-blank
                // hint is shown in the empty field and the tick is hidden.
                if (holder.freeTextWatcher != null) {
                    holder.etFreeText.removeTextChangedListener(holder.freeTextWatcher);
                }
                if(mQuestionsList.get(position).isQuestionAlreadyAttempted()) {
                    holder.etFreeText.setText(mQuestionsList.get(position).getFilledAnswer());
                    holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                } else if(mQuestionsList.get(position).getAnswerHint() != null && !mQuestionsList.get(position).getAnswerHint().trim().isEmpty()) {
                    holder.etFreeText.setText("");
                    holder.etFreeText.setHint(mQuestionsList.get(position).getAnswerHint());
                    holder.ivQuestionAttempted.setVisibility(View.GONE);
                } else {
                    holder.etFreeText.setText("");
                    holder.ivQuestionAttempted.setVisibility(View.GONE);
                }
                holder.etFreeText.addTextChangedListener(holder.freeTextWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    // Every text change stores the trimmed text as the answer. The tick then
                    // follows the model's isQuestionAlreadyAttempted, read after that update.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mQuestionsList.get(position).setFilledAnswer(s.toString().trim());
                        if(mQuestionsList.get(position).isQuestionAlreadyAttempted()) {
                            holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivQuestionAttempted.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case 2: //Yes / No
                holder.llYesNo.setVisibility(View.VISIBLE);
                holder.etFreeText.setVisibility(View.GONE);
                holder.spinnerQualityCheck.setVisibility(View.GONE);

                // Only a stored "YES", in any letter case, turns the switch on. A stored "NO" or a
                // null answer leaves it off, and then the tick depends on the attempted flag
                // alone.
                holder.yesNoSwitch.setOnCheckedChangeListener(null);
                if(mQuestionsList.get(position).getFilledAnswer()!=null && mQuestionsList.get(position).getFilledAnswer().equalsIgnoreCase("YES")) {
                    holder.yesNoSwitch.setChecked(true);
                    holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                } else {
                    holder.yesNoSwitch.setChecked(false);
                    if(mQuestionsList.get(position).isQuestionAlreadyAttempted()) {
                        holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivQuestionAttempted.setVisibility(View.GONE);
                    }
                }
                holder.yesNoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Either switch state records an answer, so the tick is shown after any
                        // toggle, whether the answer is "YES" or "NO".
                        if(isChecked) {
                            mQuestionsList.get(position).setFilledAnswer("YES");
                            holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                        } else {
                            mQuestionsList.get(position).setFilledAnswer("NO");
                            holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case 3: //Multiple Choice
                holder.llYesNo.setVisibility(View.GONE);
                holder.etFreeText.setVisibility(View.GONE);
                holder.spinnerQualityCheck.setVisibility(View.VISIBLE);
                // The choices are shown as plain text rows in the spinner, in array order; spinner
                // position i maps to choice i.
                String[] truckNumbers = mQuestionsList.get(position).getAnswerChoices();


                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_list_item_1, android.R.id.text1, truckNumbers);

                holder.spinnerQualityCheck.setAdapter(dataAdapter);
                // Spinner also reports its initial selection through onItemSelected. That callback
                // stores the chosen text, trimmed, and shows the tick.
                holder.spinnerQualityCheck.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        Object item = adapterView.getItemAtPosition(i);
                        // A null item is skipped, so the stored answer is not changed.
                        if (item != null) {

                            mQuestionsList.get(position).setFilledAnswer(item.toString().trim());
                            holder.ivQuestionAttempted.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // The saved selection is restored after the listener is attached, so setting it
                // stores the same trimmed choice text again.
                if (mQuestionsList.get(position).isQuestionAlreadyAttempted()) {
                    selectSpinnerItemByValue(holder.spinnerQualityCheck, mQuestionsList.get(position).getFilledAnswer());
                }
                break;
            default:
                //other question types are not handled
                break;
        }

    }



    @Override
    public int getItemCount() {
        return mQuestionsList.size();
    }

    /**
     * Looks up each child view once per created row. Binding switches which of the three input
     * widgets is visible, depending on the question type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mQuestionRowView;
        public final TextView tvQuestionNumber;
        public final ImageView ivQuestionAttempted;
        public final TextView tvQuestionContent;
        public final LinearLayout llYesNo;
        public final SwitchCompat yesNoSwitch;
        public final EditText etFreeText;
        public final Spinner spinnerQualityCheck;
        TextWatcher freeTextWatcher;

        public ViewHolder(View view) {
            super(view);
            mQuestionRowView = view;
            tvQuestionNumber = (TextView) view.findViewById(R.id.tv_question_number);
            ivQuestionAttempted = (ImageView) view.findViewById(R.id.iv_question_attempted);
            tvQuestionContent = (TextView) view.findViewById(R.id.tv_question_content);
            llYesNo = (LinearLayout) view.findViewById(R.id.ll_quality_check_yes_no);
            yesNoSwitch = (SwitchCompat) view.findViewById(R.id.quality_check_yes_no_switch);
            etFreeText = (EditText) view.findViewById(R.id.et_quality_check_free_text);
            spinnerQualityCheck = (Spinner) view.findViewById(R.id.spinner_quality_check);

        }

    }
    /**
     * Scans the spinner's items in order and selects the first one that equals value, ignoring
     * case and surrounding spaces; for example, " yes " selects "Yes". If nothing matches, the
     * selection is left unchanged. The spinner's adapter must be an ArrayAdapter<String>, as set
     * for multiple-choice rows.
     */
    public void selectSpinnerItemByValue(Spinner spinner, String value) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position).toString().trim().equalsIgnoreCase(value.trim())) {
                spinner.setSelection(position);
                return;
            }
        }
    }
}
