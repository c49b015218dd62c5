/*
 * Lists the applications to a band position. Each row shows the applicant's name, which gets a
 * BandApplicationClickListener, plus accept and decline buttons that schedule tasks on
 * TaskScheduler. Accept runs a ConfirmApplicationTask with the applicant's name, the
 * new-band-member text and the application id, and decline runs a ReloadListTask with the id.
 * setApplications only replaces the list, and errors reported to onMessageError show as a long
 * toast.
 */
package network.amy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.BandApplicationData;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.TaskScheduler;

/**
 * The applications to one of the band's positions: the applicant, who opens their profile, and
 * the buttons that accept or decline the application.
 */
public class ProfileListBase extends RecyclerView.Adapter<ProfileListBase.ApplicationHolder>
        implements NetworkErrorHandler.MessageErrorListener {

    Context context;
    RestClientErrorHandling repository;
    HeaderInterceptor headerInterceptor;
    private List<BandApplicationData> applications = new ArrayList<>();

    /**
     * Does not call notifyDataSetChanged; the caller has to refresh the list after setting it.
     */
    public void setApplications(List<BandApplicationData> applications) {
        this.applications = applications;
    }

    @Override
    public ApplicationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApplicationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_band_application, parent, false));
    }

    @Override
    public void onBindViewHolder(ApplicationHolder holder, int position) {
        final BandApplicationData application = applications.get(position);
        holder.profileName.setText(application.getProfile().getName());
        holder.profileName.setOnClickListener(new BandApplicationClickListener(this, application));
        // Listeners are rebuilt on every bind, so each one holds the application of the row as it
        // was last bound, not a position that may have moved.
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs this adapter to be a BandApplicationAdapter; context must be set
                // too, since the text is read on each tap.
                TaskScheduler.execute(new ConfirmApplicationTask((BandApplicationAdapter) ProfileListBase.this, "", 0L, "",
                        application.getProfile().getName(), context.getString(R.string.new_band_member), application.getApplicationId()));
            }
        });
        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decline passes only the application id, not the name or message text.
                TaskScheduler.execute(new ReloadListTask((BandApplicationAdapter) ProfileListBase.this, "", 0L, "",
                        application.getApplicationId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Rows match the list one to one; there is no header offset here.
        return applications.size();
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    static class ApplicationHolder extends RecyclerView.ViewHolder {
        final TextView profileName;
        final View acceptButton;
        final View declineButton;

        ApplicationHolder(View view) {
            super(view);
            profileName = view.findViewById(R.id.profileName);
            acceptButton = view.findViewById(R.id.acceptButton);
            declineButton = view.findViewById(R.id.declineButton);
        }
    }
}
