/*
 * Part of the replacement back end: installs every area's routes. Each area adds one line.
 */
package stubserver;

final class Routes {
	static void install(BackEnd backEnd) {
		AccountRoutes.install(backEnd);
		ContentRoutes.install(backEnd);
		WeatherRoutes.install(backEnd);
		ReportRoutes.install(backEnd);
		PlayerMedia.install(backEnd);
		AppStoreRoutes.install(backEnd);
		AuthRoutes.install(backEnd);
		UpgradeRoutes.install(backEnd);
	}
}
