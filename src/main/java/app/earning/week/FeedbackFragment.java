/*
 * Post-trip rating screen showing the trip's time, distance and the user's photo and name, with a
 * star rating and review input. onCreateView binds the views and sets the toolbar title.
 * onActivityCreated fills the views from the CurrentTrip singleton and activity.currentTrip, then
 * makes this fragment the listener for both buttons. Done calls submitFeedback only when a rating
 * above zero is set. That posts provider id, trip id, review, token and rating, and on success
 * clears the current trip and opens the map. Cancel clears the trip and opens the map without
 * sending anything.
 */
package app.earning.week;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util.AppLogger;
import app.util.DialogUtils;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

    /**
     * Each view field is bound in onCreateView and read in onActivityCreated and the click
     * handlers, which run later.
     */
    private MyFontTextView driverNameText, distanceText, timeText;
    private ImageView driverImage;
    private MyFontButton doneButton, cancelButton;
    private RatingBar ratingBar;
    private MyFontEdittextView reviewInput;




    public void submitFeedback() {
        JSONObject object = new JSONObject();
        // Non-cancellable progress with a waiting message; it is hidden in onResponse once the
        // body has been handled.
        DialogUtils.showProgress(activity, activity.getResources()
                .getString(R.string.msg_waiting_for_ratting), false, null);
        try {
            object.accumulate("provider_id", activity.sessionStore.getProviderId());
            object.accumulate("trip_id", activity.sessionStore.getTripId());
            // The review text is sent as typed and may be empty; only the rating is checked before
            // submitting.
            object.accumulate("review", reviewInput.getText().toString());
            object.accumulate("token", activity.sessionStore.getSessionToken());
            // RatingBar returns a float, so half-star values go into the request unchanged.
            object.accumulate("rating", ratingBar.getRating());

            ProviderApi providerApi = ApiClient.getClient().create(ProviderApi.class);
            Call<IsSuccessResponse> ratingCall = providerApi.giveRating(ApiClient.toJsonBody(object));
            ratingCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    // Here success is checked through the DateFormats singleton, not
                    // activity.apiManager as in the earnings screen.
                    if (DateFormats.getInstance().isSuccessful(response)) {
                        IsSuccessResponse isSuccessResponse = response.body();
                        if (isSuccessResponse.isSuccess()) {
                            // The trip data is cleared before leaving, so the map screen starts
                            // without the finished trip.
                            activity.currentTrip.clearData();
                            // The callback can arrive after the fragment is detached; the map is
                            // opened only while it is still added.
                            if (isAdded()) {
                                activity.openMapFragment(false);
                            }
                        } else {
                            DialogUtils.showErrorCode(isSuccessResponse.getErrorCode(),
                                    activity);
                        }
                        DialogUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(activity);
                }

            });

        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rounded-bottom toolbar background and elevation are applied while this screen is
        // shown.
        activity.setToolbarBackground(true,R.drawable.toolbar_bg_rounded_bottom,R.dimen.toolbar_elevation);
        activity.setToolbarTitle(activity.getResources()
                .getString(R.string.text_feed_back));
        // Total time is formatted with the activity's decimalFormat and followed by the minutes
        // unit string.
        timeText.setText(activity.apiManager.decimalFormat.format(CurrentTrip.getInstance()
                .getTotalTime()) + " " + activity.getResources().getString(R.string.text_unit_mins));
        // The distance unit label comes from the trip's unit code through
        // DialogUtils.getUnitString.
        distanceText.setText(activity.apiManager.decimalFormat.format(CurrentTrip.getInstance()
                .getTotalDistance()) + " " + DialogUtils.getUnitString(activity, CurrentTrip.getInstance().getUnit()));
        // The profile image is requested at 200 by 200 and cropped to a circle; the ellipse
        // drawable stands in while loading and on error.
        Glide.with(activity)
                .load(activity.currentTrip.getUserProfileImage())
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .override(200,200)
                .circleCrop()
                .into(driverImage);
        driverNameText.setText(activity.currentTrip.getUserFirstName() + " "
                + activity.currentTrip.getUserLastName());
        // BaseFragment implements OnClickListener, so both buttons are routed to onClick below.
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

  

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFeedBackDone: {
                // A rating of zero means no star was chosen; a toast asks for one instead of
                // sending the request.
                if (ratingBar.getRating() != 0) {
                    submitFeedback();
                } else {
                    DialogUtils.showToast(activity.getResources()
                            .getString(R.string.msg_give_ratting), activity);
                }
            }
            // This break sits outside the braces but still ends the Done case, so control does not
            // fall into Cancel.
            break;
            case R.id.btnFeedBackCancel:
                // Cancel clears the trip the same way a successful rating does, but sends nothing
                // to the server.
                activity.currentTrip.clearData();
                if (isAdded()) {
                    activity.openMapFragment(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // activity is already set here because BaseFragment.onCreate runs before onCreateView.
        activity.setToolbarTitle(activity.getResources()
                .getString(R.string.text_feed_back));
        distanceText = (MyFontTextView) view.findViewById(R.id.tvTripDistance);
        timeText = (MyFontTextView) view.findViewById(R.id.tvTripTime);
        driverImage = (ImageView) view.findViewById(R.id.ivDriverImage);
        reviewInput = (MyFontEdittextView) view.findViewById(R.id.etComment);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        driverNameText = (MyFontTextView) view.findViewById(R.id.tvDriverFullName);
        doneButton = (MyFontButton) view.findViewById(R.id.btnFeedBackDone);
        cancelButton = (MyFontButton) view.findViewById(R.id.btnFeedBackCancel);
        return view;
    }
}
