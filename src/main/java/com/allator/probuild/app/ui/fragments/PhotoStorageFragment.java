/*
 * Displays a single image from a content URI passed in the arguments. Images served by the app's
 * storage provider are decrypted while loading: team-encrypted media use the current user's team
 * encryptor, and other media use an encryptor built from the secret in the arguments. In every
 * other case the encryptor stays null and the URI is loaded directly.
 */
package com.allator.probuild.app.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.allator.probuild.R;
import com.allator.probuild.app.ImageLoader;
import com.allator.probuild.app.l0.AppComponent;
import com.allator.probuild.app.l0.c1.DatabasePath;
import com.allator.probuild.app.l0.c1.MediaUtils;
import com.allator.probuild.app.l0.r0.TeamDataEncryptor;
import com.allator.probuild.app.l0.v0.GlideOptions;
import com.allator.probuild.app.q0.DialogLauncher;

public class PhotoStorageFragment extends Fragment {
  @BindView(R.id.image) ImageView imageView;

  /**
   * Null means the image is loaded from the URI without decryption.
   */
  private TeamDataEncryptor encryptor;
  private Uri imageUri;

  @NonNull
  public static PhotoStorageFragment newInstance(Uri imageUri, String teamDataSecret) {
    PhotoStorageFragment photoFragment = new PhotoStorageFragment();

    Bundle args = new Bundle();
    args.putParcelable("EXTRA_CONTENT_URI", imageUri);
    args.putString("EXTRA_ENCODED_SECRET", teamDataSecret);
    photoFragment.setArguments(args);

    return photoFragment;
  }

  private void loadImage() {
    if (encryptor != null) {
      // The encrypted path loads from the URI's path wrapped in DatabasePath, not from the URI
      // itself, with the encryptor and encrypted flag passed as Glide options.
      ImageLoader.with(imageView)
            .load(new DatabasePath(imageUri.getPath()))
            .set(GlideOptions.ENCRYPTOR, encryptor)
            .set(GlideOptions.ENCRYPTED, true)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView);
    } else {
      ImageLoader.with(imageView)
            .load(imageUri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    imageUri = DialogLauncher.requireArguments(this).getParcelable("EXTRA_CONTENT_URI");
    String teamDataSecret = DialogLauncher.requireArguments(this).getString("EXTRA_ENCODED_SECRET");

    // Decryption is considered only for URIs whose authority exactly matches the app's storage
    // provider; a null URI never qualifies.
    boolean requiresDecryption = imageUri != null &&
          TextUtils.equals(imageUri.getAuthority(), "com.allator.probuild.barestorage.provider");

    // Example: a provider URI that is not team-encrypted and has a non-null secret gets a
    // secret-based encryptor. The same URI with a null secret gets none and is loaded as a plain
    // URI.
    if (requiresDecryption &&
          MediaUtils.parse(imageUri).isTeamEncrypted()) {
      // Requires a signed-in current user; getCurrentUser() is dereferenced without a check.
      encryptor = AppComponent.getInstance().getCurrentUser().getTeamDataEncryptor();
    } else if (requiresDecryption && teamDataSecret != null) {
      encryptor = AppComponent.getInstance().getCurrentUser().getDataEncryptor(teamDataSecret);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_storage_photo, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Loading waits until here because it needs the bound imageView.
    loadImage();
  }

  public Uri getImageUri() {
    return imageUri;
  }
}
