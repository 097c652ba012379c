package backend;

class FlupApi {

	static void register(Backend backend) {
	}
}
