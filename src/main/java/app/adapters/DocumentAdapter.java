/*
 * Renders a list of Document records, one row per document, in a RecyclerView. Each row loads a
 * circle-cropped picture from the server image base URL joined with the document's picture path,
 * caps the title width so it fits beside the photo, and shows or hides the expiry date, the unique
 * code and the option label from flags on the document. Each of those three branches sets
 * visibility both ways, so a recycled row does not keep the previous document's state. The Context
 * passed in is used for resources and for Glide.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DateFormats;
import app.util.AppLogger;
import app.util.ApiConstants;
import com.bumptech.glide.Glide;

import com.jalnoria.eber.driver.DocumentActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jigo.driver.R;

import java.text.ParseException;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private final ArrayList<Document> documents;
    private final Context context;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.documents = documents;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        // The uploading drawable shows while loading and if the load fails; the image is requested
        // at 200 by 200 px and cropped to a circle.
        Glide
                .with(context)
                .load(ApiConstants.IMAGE_BASE_URL + document.getDocumentPicture())
                .circleCrop()
                .placeholder(R.drawable.uploading)
                .override(200, 200)
                .error(R.drawable.uploading)
                .into(holder.documentImage);

        // Width left for the title beside the photo and the card margins
        int value = context.getResources().getDisplayMetrics().widthPixels -
                (context.getResources().getDimensionPixelSize(R.dimen.dimen_bill_line) * 2) -
                (context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2) -
                (context.getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_three) * 2) -
                (context.getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_two) * 2) -
                context.getResources().getDimensionPixelSize(R.dimen.driver_history_photo_size) -
                (context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2);

        // The horizontal margin is subtracted in two places, four times in all. With a 1080 px
        // screen, a 100 px photo and every other dimension at 10 px, the cap is 1080 - 100 - 5 ×
        // 20 = 880 px.
        holder.documentTitle.setMaxWidth(value);

        if (document.isIsExpiredDate()) {
            holder.expireDate.setVisibility(View.VISIBLE);
            String expDate = context.getResources().getString(R.string.text_expire_date);
            try {
                // An empty date shows the label alone; a date that fails to parse is logged and
                // the label is also shown alone, because expDate is only extended after a
                // successful parse.
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    // The date is parsed with serverDateFormat and shown in dateFormat,
                    // both from the shared DateFormats instance.
                    expDate = expDate + " " + DateFormats.getInstance().dateFormat.format(DateFormats.getInstance().serverDateFormat.parse(document.getExpiredDate()));
                }
            } catch (ParseException e) {
                AppLogger.logError(DocumentActivity.class.getSimpleName(), e);
            }
            holder.expireDate.setText(expDate);
        } else {
            holder.expireDate.setVisibility(View.GONE);
        }
        if(document.isIsUniqueCode()){
            holder.idNumber.setVisibility(View.VISIBLE);
            // The code is appended after the label and a space exactly as returned, with no
            // formatting.
            String SSN = context.getResources().getString(R.string.text_id_number) + " " +
                    document.getUniqueCode();
            holder.idNumber.setText(SSN);
        }else{
            holder.idNumber.setVisibility(View.GONE);
        }

        holder.documentTitle.setText(document.getName());
        // Only an option value of exactly 1 shows the label; any other value hides it.
        if(document.getOption() == 1){
            holder.optionLabel.setVisibility(View.VISIBLE);
        }else{
            holder.optionLabel.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }


    protected class DocumentViewHolder extends RecyclerView.ViewHolder {

        ImageView documentImage;
        MyFontTextView documentTitle;
        MyFontTextView idNumber;
        MyFontTextView expireDate;
        MyFontTextView optionLabel;
        LinearLayout uploadLayout;

        /**
         * Views are looked up once per inflated row so binding does not search the tree again.
         */
        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            documentImage = itemView.findViewById(R.id.ivDocumentImage);
            documentTitle = itemView.findViewById(R.id.tvDocumentTittle);
            uploadLayout = itemView.findViewById(R.id.llDocumentUpload);
            idNumber = itemView.findViewById(R.id.tvIdNumber);
            expireDate = itemView.findViewById(R.id.tvExpireDate);
            optionLabel=itemView.findViewById(R.id.tvOption);
        }
    }
}
