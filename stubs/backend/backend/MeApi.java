package backend;

class MeApi {

	static void register(Backend backend) {
	}
}
