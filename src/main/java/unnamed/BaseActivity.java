package unnamed;

/**
 * Base of the app's screens (AppCompatActivity through HostActivity). The login-timeout checks
 * live in the screens themselves; nothing else is shared.
 */
public class BaseActivity extends HostActivity {
}
