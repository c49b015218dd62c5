/*
 * Declares package-visible references to a result card's views, a ResultObject and a
 * SearchResultCardBinder. This class itself never assigns or reads any of them, so all of its
 * behaviour comes from Fragment.
 */
package network.amy.search;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.api.domain.search.ResultObject;
import com.google.android.flexbox.FlexboxLayout;

import unnamed.SearchResultCardBinder;

public class ResultCardFragment
    extends Fragment
{


    SimpleDraweeView resultImage;
    SimpleDraweeView resultImageCircle;
    SimpleDraweeView verifiedIcon;
    TextView resultName;
    TextView resultExtra;
    TextView resultType;
    TextView distance;
    FlexboxLayout flexbox;
    LinearLayout resultContainer;
    LinearLayout distanceContainer;

    ImageView resultTypeIcon;

    ResultObject result;
    SearchResultCardBinder binder;

}
