// Stands in for Retrofit's Gson converter factory under the class name app.network.BaseApiClient imports.
package u3186u3186u3186u311eu3159u3159.u3186u311eu3186u3186uffe1u3159u3186u311e.u3186u3159u3159u3186u3186u3186u3159u3186u3186;

import retrofit2.converter.gson.GsonConverterFactory;

public final class u3186u3159u3159u3186u3186u3186u3159u3186u3186 {
    private u3186u3159u3159u3186u3186u3186u3159u3186u3186() {
    }

    public static GsonConverterFactory ㄞㅙㅙ￡ㄞ￡ㆆ￡ㄞ() {
        return GsonConverterFactory.create();
    }
}
