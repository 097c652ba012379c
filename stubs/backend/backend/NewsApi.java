package backend;

class NewsApi {

	static void register(Backend backend) {
	}
}
