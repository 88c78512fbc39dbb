package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of DataDispatchActivity and CameraActivity.
 */
public class BaseAppActivity extends AppCompatActivity {
}
