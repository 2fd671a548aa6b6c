/* Stand-in for MIUI's theme service, which is the phone's own: answers transaction 1 as such a service does and keeps the file name it got. */
package miui.content.res;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class ThemeService extends Binder {

    public static final String DESCRIPTOR = "miui.content.res.IThemeService";

    public volatile String lockWallpaper;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        lockWallpaper = data.readString();
        reply.writeNoException();
        reply.writeInt(1);
        return true;
    }
}
