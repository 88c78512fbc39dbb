package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The login-timeout checks
 * live in the screens themselves; nothing else is shared.
 */
public class BaseActivity extends AppCompatActivity {
}
