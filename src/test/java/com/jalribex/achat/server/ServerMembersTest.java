package com.jalribex.achat.server;

import static com.jalribex.achat.server.ServerCalls.CONTEXT;
import static com.jalribex.achat.server.ServerCalls.as;
import static com.jalribex.achat.server.ServerCalls.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalribex.achat.api.GetMemberNicknameOverlapApi;
import com.jalribex.achat.api.GetMemberProfileInfoApi;
import com.jalribex.achat.api.SetImageUploadApi;
import com.jalribex.achat.api.SetMemberNicknameApi;
import com.jalribex.achat.api.SetMemberProfilePhotoApi;
import com.jalribex.achat.model.ProfileInfoModel;
import com.jalribex.achat.model.UserDeviceModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.server.ServerCalls.Who;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Members and sessions on the replacement server, through the app's API classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerMembersTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @Test
    public void signUpThenLoginGivesTheMembersProfile_aSecondSignUpIs112() {
        String id = "jin" + System.nanoTime() + "@example.com";
        Object[] sign = ServerCalls.signUp(id, "pw-jin");
        assertNull(sign[1]);
        assertEquals(0, ((UserDeviceModel) sign[0]).getIsSecede());
        assertEquals(112, ServerCalls.signUp(id, "other")[0]);

        UserModel user = (UserModel) ServerCalls.login(id, "pw-jin")[0];
        assertEquals(1, user.getLevel());
        assertEquals("F", user.getGender());
        Who w = new Who();
        w.userId = id;
        w.passwd = "pw-jin";
        w.token = user.getAccessToken();
        ProfileInfoModel info = (ProfileInfoModel) call(as(w, new GetMemberProfileInfoApi(CONTEXT)))[0];
        assertEquals("KR", info.getNation());
        assertEquals("Seoul", info.getCityEN());
        assertEquals("1998", info.getBirthday());
    }

    @Test
    public void loginWithAWrongPasswordIs100() {
        Who w = ServerCalls.member();
        Object[] out = ServerCalls.login(w.userId, w.passwd + "x");
        assertEquals(100, out[0]);
        assertNotNull(out[1]);
    }

    @Test
    public void aSecondLoginSupersedesTheFirstDevicesToken() {
        Who first = ServerCalls.member();
        Who second = new Who();
        second.userId = first.userId;
        second.passwd = first.passwd;
        second.token = ((UserModel) ServerCalls.login(first.userId, first.passwd)[0]).getAccessToken();
        assertNotEquals(first.token, second.token);

        assertEquals(102, call(as(first, new GetMemberProfileInfoApi(CONTEXT)))[0]);
        assertNull(call(as(second, new GetMemberProfileInfoApi(CONTEXT)))[1]);
    }

    @Test
    public void aNicknameTakenByAnotherMemberOrBannedIsReported() {
        Who a = ServerCalls.member();
        Who b = ServerCalls.member();
        SetMemberNicknameApi set = as(a, new SetMemberNicknameApi(CONTEXT));
        set.addParam("nickname", "Moonlight" + a.token.substring(0, 6));
        assertNull(call(set)[1]);

        UserModel taken = overlap(b, "moonlight" + a.token.substring(0, 6));
        assertEquals(1, taken.getIsNickName());
        assertEquals(0, overlap(b, "Sunrise" + b.token.substring(0, 6)).getIsNickName());
        assertEquals(1, overlap(b, "theadmin").getIsSpam());
    }

    private static UserModel overlap(Who w, String nickname) {
        GetMemberNicknameOverlapApi api = new GetMemberNicknameOverlapApi(CONTEXT);
        api.addHeader("accessToken", w.token);
        api.addParam("nickname", nickname);
        return (UserModel) call(api)[0];
    }

    @Test
    public void anUploadedPhotoIsServedWithItsThumbnailAndBecomesTheProfilePhoto() throws Exception {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(img, "png", file);
        SetImageUploadApi upload = new SetImageUploadApi(CONTEXT);
        upload.addFile("upload", file.getPath());
        String url = (String) call(upload)[0];

        assertArrayEquals(Files.readAllBytes(file.toPath()), read(url));
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(read(url + ".thumb")));
        assertTrue(thumb.getWidth() < 640);

        Who w = ServerCalls.member();
        SetMemberProfilePhotoApi photo = as(w, new SetMemberProfilePhotoApi(CONTEXT));
        photo.addParam("profileUrl", url);
        photo.addParam("thumbnailUrl", url + ".thumb");
        photo.addParam("isRepresent", "N");
        assertNull(call(photo)[1]);
        assertEquals(url, ((ProfileInfoModel) call(as(w, new GetMemberProfileInfoApi(CONTEXT)))[0]).getProfileUrl());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
