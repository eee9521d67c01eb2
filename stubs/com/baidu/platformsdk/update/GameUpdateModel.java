// Stand-in for the Baidu platform SDK's update info (sign-in and billing service, not served by any registry).
package com.baidu.platformsdk.update;

public class GameUpdateModel {
}
