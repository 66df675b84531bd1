package x;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide's annotation processor generate x.GlideRequests, which MessageWidget loads icons through. */
@GlideModule
public final class SurveyGlideModule extends AppGlideModule {}
