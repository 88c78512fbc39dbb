package unnamed;

/**
 * Base of DataDispatchActivity and CameraActivity (AppCompatActivity through HostActivity).
 */
public class BaseAppActivity extends HostActivity {
}
